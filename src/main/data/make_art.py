# make_art.py: regenerates Truth Test's bitmap fonts (*.bmf) and PNG art in src/main/resources (python3-pil, fonts-dejavu-core).
import io, math, os, struct
from PIL import Image, ImageDraw, ImageFont, ImageFilter
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources')
DJ = '/usr/share/fonts/truetype/dejavu/DejaVuSans%s.ttf'
PURPLE, BLUE = (0x74, 0x2D, 0x4B), (0x4C, 0xCE, 0xFF)

def png(im, colors=64):  # palette PNG; transparency (binary, MIDP-safe) gets its own, last index
    q = im.convert('RGB').quantize(min(colors, 255)); kw = {}
    if im.mode == 'RGBA' and im.getchannel('A').getextrema()[0] < 128:
        pal = q.getpalette()[:3 * (max(q.getdata()) + 1)]; t = len(pal) // 3
        q.putpalette(pal + [0, 0, 0])
        q.paste(t, mask=im.getchannel('A').point(lambda v: 255 * (v < 128)))
        kw['transparency'] = t
    b = io.BytesIO()
    q.save(b, 'PNG', optimize=True, **kw)
    return b.getvalue()

def save(name, im, colors=64):
    open(os.path.join(OUT, name), 'wb').write(png(im, colors))

def mix(a, b, t):
    return tuple(int(round(x + (y - x) * t)) for x, y in zip(a, b))

def grad(w, h, c0, c1, alpha=False):
    im = Image.new('RGBA' if alpha else 'RGB', (w, h))
    d = ImageDraw.Draw(im)
    for y in range(h):
        d.line([(0, y), (w - 1, y)], mix(c0, c1, y / max(1, h - 1)))
    return im

def rgb(v):
    return (v >> 16, (v >> 8) & 255, v & 255)

def font(name, chars, face, size, space, lim=99, fg=(255, 255, 255), ol=PURPLE):
    f = ImageFont.truetype(DJ % face, size)
    ink = {}
    for c in chars.replace(' ', ''):  # crisp 1-bit hinted glyphs on a scratch canvas, baseline y=3*size
        m = Image.new('1', (4 * size, 4 * size)); d = ImageDraw.Draw(m); d.fontmode = '1'
        d.text((size, 3 * size), c, 1, font=f, anchor='ls')
        while m.getbbox()[1] < 3 * size - lim:  # too tall (accented capital): drop the gap row under the accent
            b = m.getbbox(); y = next((y for y in range(b[1] + 1, b[3]) if not m.crop((0, y, 4 * size, y + 1)).getbbox()), 0)
            if not y: break
            m.paste(m.crop((0, 0, 4 * size, y)), (0, 1))
        ink[c] = (m, m.getbbox())
    top = min(b[1] for m, b in ink.values()); bot = max(b[3] for m, b in ink.values())
    h = bot - top + 2
    cells, widths = [], []
    for c in chars:
        if c == ' ':
            cells.append(Image.new('RGBA', (space, h), (0, 0, 0, 0))); widths.append(space); continue
        m, (l, _, r, _) = ink[c]
        w = r - l + 3  # 1 px outline each side + 1 px letter spacing
        m = m.crop((l - 1, top - 1, l - 1 + w, top - 1 + h)).convert('L')
        g = Image.composite(Image.new('RGBA', (w, h), fg + (255,)), Image.new('RGBA', (w, h), ol + (255,)), m)
        g.putalpha(m.filter(ImageFilter.MaxFilter(3)))
        cells.append(g); widths.append(w)
    assert all(0 < w < 128 for w in widths) and sum(widths) < 32768 and ' ' in chars
    strip = Image.new('RGBA', (sum(widths), h), (0, 0, 0, 0))
    x = 0
    for g in cells:
        strip.paste(g, (x, 0)); x += g.width
    u = chars.encode('utf-8')  # BMP, no U+0000: modified UTF-8 == UTF-8
    data = b'\x01' + struct.pack('>H', len(u)) + u + bytes(w for w in widths) + png(strip, 16)
    open(os.path.join(OUT, name), 'wb').write(data)
    print(name, 'line height', h, 'strip width', strip.width)

def bar(w, h, c0, c1, side):  # side: -1 left end, 1 right end, 0 middle tile
    im = grad(w, h, c0, c1, True)
    d = ImageDraw.Draw(im)
    d.line([(0, 0), (w - 1, 0)], mix(c0, (255, 255, 255), .5))
    d.line([(0, h - 1), (w - 1, h - 1)], mix(c1, (0, 0, 0), .4))
    if side:
        S = 4; r = min(w, h // 2) - 1
        m = Image.new('L', (w * S, h * S))
        x0 = 0 if side < 0 else -w * S
        ImageDraw.Draw(m).rounded_rectangle([x0, 0, x0 + 2 * w * S - 1, h * S - 1], r * S, 255)
        im.putalpha(m.resize((w, h), Image.BOX))
    return im

def heart(d, cx, cy, s, fill, outline):
    pts = [(cx + s * 16 * math.sin(t) ** 3 / 17, cy - s * (13 * math.cos(t) - 5 * math.cos(2 * t) - 2 * math.cos(3 * t) - math.cos(4 * t)) / 17)
           for t in [i * math.pi / 90 for i in range(180)]]
    d.polygon(pts, fill, outline, width=max(1, int(s / 12)))

def main():
    os.makedirs(OUT, exist_ok=True)
    lat = ''.join(chr(c) for c in range(0xC0, 0x100) if c not in (0xD7, 0xF7))
    cs = ''.join(chr(c) for c in range(0x20, 0x7F)) + '¡¿«»°·×÷' + lat + 'Œœ‘’“”„–—…€'
    font('menufont-selected_de_en_es_fr_it.bmf', cs, '', 9, 3, 9)
    font('title-font_de_en_es_fr_it.bmf', cs, '-Bold', 10, 4)
    font('gendersigns-font.bmf', '\u2642\u2640 ', '-Bold', 15, 4)
    # menu frame
    save('bgMenu.png', grad(164, 24, BLUE, (0x2F, 0xA8, 0xDC)))
    t = Image.new('RGB', (8, 4), PURPLE)
    for x, y in ((1, 1), (5, 1), (3, 3), (7, 3)):
        t.putpixel((x, y), (0xB0, 0x5A, 0x80))
    save('bgTOut.png', t, 4)
    save('bgMenuBar.png', grad(176, 4, (0x5A, 0x1E, 0x38), (0x3A, 0x10, 0x24)), 8)
    # title and caption bars
    T0, T1, C0, C1 = rgb(0xE25B83), rgb(0x752D45), rgb(0xF07AA2), rgb(0xB4436A)
    save('bgTLeft.png', bar(12, 38, T0, T1, -1)); save('bgTRight.png', bar(12, 38, T0, T1, 1))
    save('bgTMiddle.png', bar(4, 38, T0, T1, 0))
    save('bgCLeft.png', bar(10, 26, C0, C1, -1)); save('bgCRight.png', bar(10, 26, C0, C1, 1))
    save('bgCMiddle.png', bar(4, 26, C0, C1, 0))
    # scroll bar
    for name, up in (('s_up.png', 1), ('s_down.png', 0)):
        im = Image.new('RGBA', (7, 7), PURPLE + (255,))
        tri = [(1, 4), (5, 4), (3, 2)] if up else [(1, 2), (5, 2), (3, 4)]
        ImageDraw.Draw(im).polygon(tri, (255, 255, 255))
        save(name, im, 4)
    save('s_bg.png', Image.new('RGB', (7, 4), (0xB8, 0xEC, 0xFF)), 2)
    m = Image.new('RGB', (7, 3), rgb(0xE25B83)); ImageDraw.Draw(m).line([(0, 0), (0, 2)], PURPLE); ImageDraw.Draw(m).line([(6, 0), (6, 2)], PURPLE)
    save('s_mbar.png', m, 4)
    # start screen
    pink = rgb(0xE25B83)
    save('_bgStartScreen.png', grad(176, 176, PURPLE, pink), 48)
    S = 4; lg = Image.new('RGBA', (120 * S, 60 * S), (0, 0, 0, 0)); d = ImageDraw.Draw(lg)
    heart(d, 44 * S, 32 * S, 27 * S, rgb(0xFABAD4), PURPLE)
    heart(d, 72 * S, 31 * S, 30 * S, rgb(0xE25B83), (255, 255, 255))
    q = ImageFont.truetype(DJ % '-Bold', 30 * S)
    d.text((72 * S, 30 * S), '?', (255, 255, 255), font=q, anchor='mm', stroke_width=S + 1, stroke_fill=PURPLE)
    save('_logo.png', lg.resize((120, 60), Image.LANCZOS), 48)
    accents = {'lang': None, 'de': [(0, 0, 0), (0xDD, 0, 0), (0xFF, 0xCE, 0)], 'en': [(0x01, 0x21, 0x69), (255, 255, 255), (0xC8, 0x10, 0x2E)],
               'es': [(0xAA, 0x15, 0x1B), (0xF1, 0xBF, 0), (0xAA, 0x15, 0x1B)], 'fr': [(0, 0x23, 0x95), (255, 255, 255), (0xED, 0x29, 0x39)],
               'it': [(0, 0x92, 0x46), (255, 255, 255), (0xCE, 0x2B, 0x37)]}
    for k, acc in accents.items():  # drawn at 1x so the few colours stay exact
        im = Image.new('RGBA', (176, 88), (0, 0, 0, 0)); d = ImageDraw.Draw(im)
        for i, (c, dy) in enumerate(((rgb(0xFABAD4), 56), ((255, 255, 255), 66), (PURPLE, 74))):
            d.polygon([(x, round(dy + 4 * math.sin(x / 14 + i))) for x in range(0, 177, 2)] + [(176, 88), (0, 88)], c)
        for j, c in enumerate(acc or []):
            d.rectangle([160 + 4 * j, 79, 163 + 4 * j, 84], c)
        save('_bgStartScreen_%s.png' % k, im)
    # bar chart flame
    fl = grad(30, 120, (0xFF, 0xE0, 0x40), (0xB0, 0x10, 0x08))
    px = fl.load()
    for x in range(30):
        k = 1 - abs(x - 14.5) / 15 * .45
        for y in range(120):
            px[x, y] = tuple(int(v * k) for v in px[x, y])
    save('_flame.png', fl, 160)

main()
