#!/usr/bin/env python3
"""Bakes assets/grassiergrass/textures/noise.png (512x512 RGBA, tileable). R: smooth value noise.
G, B, A: the clump field, a Voronoi of a 6x6 grid jittered by 0.72: G the cell's rest-curve random,
B its width/lean random, A the distance to the cell's point, in cells."""
import math
import struct
import sys
import zlib

SIZE = 512
GRID = 6
JITTER = 0.72
NOISE_CELLS = (16, 32)


def rand(*key):
    h = 2166136261
    for k in key:
        h = ((h ^ (k & 0xFFFFFFFF)) * 16777619) & 0xFFFFFFFF
        h ^= h >> 13
    return ((h * 2654435761) & 0xFFFFFFFF) / 4294967296.0


def value_noise(u, v, cells, salt):
    x, y = u * cells, v * cells
    x0, y0 = int(math.floor(x)), int(math.floor(y))
    fx, fy = x - x0, y - y0
    sx, sy = fx * fx * (3 - 2 * fx), fy * fy * (3 - 2 * fy)
    c = [[rand(salt, (x0 + i) % cells, (y0 + j) % cells) for i in (0, 1)] for j in (0, 1)]
    top = c[0][0] + (c[0][1] - c[0][0]) * sx
    bottom = c[1][0] + (c[1][1] - c[1][0]) * sx
    return top + (bottom - top) * sy


def clump(u, v):
    gx, gy = u * GRID, v * GRID
    cx, cy = int(gx), int(gy)
    best = None
    for j in (-1, 0, 1):
        for i in (-1, 0, 1):
            nx, ny = cx + i, cy + j
            wx, wy = nx % GRID, ny % GRID
            px = nx + 0.5 + (rand(1, wx, wy) - 0.5) * JITTER
            py = ny + 0.5 + (rand(2, wx, wy) - 0.5) * JITTER
            d = math.hypot(gx - px, gy - py)
            if best is None or d < best[0]:
                best = (d, wx, wy)
    d, wx, wy = best
    return rand(3, wx, wy), rand(4, wx, wy), min(d, 1.0)


def main(path):
    rows = bytearray()
    for y in range(SIZE):
        rows.append(0)
        for x in range(SIZE):
            u, v = (x + 0.5) / SIZE, (y + 0.5) / SIZE
            r = 0.65 * value_noise(u, v, NOISE_CELLS[0], 5) + 0.35 * value_noise(u, v, NOISE_CELLS[1], 6)
            g, b, a = clump(u, v)
            rows += bytes(int(round(c * 255)) for c in (r, g, b, a))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n")
        out.write(chunk(b"IHDR", struct.pack(">IIBBBBB", SIZE, SIZE, 8, 6, 0, 0, 0)))
        out.write(chunk(b"IDAT", zlib.compress(bytes(rows), 9)))
        out.write(chunk(b"IEND", b""))


if __name__ == "__main__":
    main(sys.argv[1] if len(sys.argv) > 1 else "src/main/resources/assets/grassiergrass/textures/noise.png")
