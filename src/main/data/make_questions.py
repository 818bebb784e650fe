# Compiles src/main/data/questions_xx.txt into the binary resources param_xx and vars_xx read by QuestionBank.
#
# Source format (UTF-8, one entry per line; '#' lines are comments):
#   == <n> <name>        starts category n (0, 1, 2 in order); then per question:
#   Q <question>         H <hint> (optional)         O <answer>:<score> | <answer>:<score> ...
#   == results           then: T <header template with $0 $1 $2 (band fragments) and $V (verdict)>,
#   A0/A1/A2 <low> | <medium> | <high>   short header fragment per category band,
#   V <7 verdicts by band sum 0..6>,  B0/B1/B2 <body>  three lines each (bands 0, 1, 2).
# In texts: @N your name, @P partner's name, @D your age in days, {male|female} a word for the
# partner, [male|female] a word for you. Answers are shared phrases and cannot hold codes.
import os
import struct
import sys

LANGS = ("de", "en", "es", "fr", "it")
HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "resources")

CODE = "\u0780"
NAME, TITLE, NUMBER = "N", "P", "D"  # marker chars: your name, partner's name, your age in days
FILL = "__"  # two filler chars that complete a 3-char marker code
KEYS = [c for c in "abcdefghijklmnopqrstuvwxyzABCEFGHIJKLMOQRSTUVWXYZ0123456789" if c not in (NAME, TITLE, NUMBER)]
FONT = set(chr(c) for c in range(0x20, 0x7F)) | set(chr(c) for c in range(0xC0, 0x100)) \
    | set("¡¿«»°Œœ‘’“”„–—…€")
# Rough on-screen length limits, checked with names of 8 chars and a 5-digit day count.
LIMITS = {"question": 120, "hint": 150, "phrase": 22, "header": 120, "body": 300}


def fail(msg):
    sys.exit("make_questions: " + msg)


class Lang:
    def __init__(self, code):
        self.code = code
        self.keys = {}  # placeholder value -> key char, in order of first use

    def key(self, value):
        if value not in self.keys:
            if len(self.keys) >= len(KEYS):
                fail(self.code + ": too many placeholder values")
            self.keys[value] = KEYS[len(self.keys)]
        return self.keys[value]

    def encode(self, text, kind):
        """Turns @N @P @D, {male|female} (partner) and [male|female] (you) into U+0780 codes."""
        out, shown, i = [], [], 0
        while i < len(text):
            c = text[i]
            if c == "@":
                m = {"N": NAME, "P": TITLE, "D": NUMBER}.get(text[i + 1:i + 2])
                if m is None:
                    fail("%s: bad @ code in %r" % (self.code, text))
                out.append(CODE + m + FILL)
                shown.append("12345" if m == NUMBER else "Xxxxxxxx")
                i += 2
            elif c in "{[":
                end = text.find("}" if c == "{" else "]", i)
                parts = text[i + 1:end].split("|")
                if end < 0 or len(parts) != 2:
                    fail("%s: bad gender code in %r" % (self.code, text))
                male, female = self.key(parts[0]), self.key(parts[1])
                # partner ('f' selector): key0 is used when the partner is female;
                # you ('m' selector): key0 is used when you are male.
                out.append(CODE + (female + male + "f" if c == "{" else male + female + "m"))
                shown.append(max(parts, key=len))
                i = end + 1
            elif c in "}]|":
                fail("%s: stray %r in %r" % (self.code, c, text))
            else:
                out.append(c)
                shown.append(c)
                i += 1
        shown = "".join(shown)
        for ch in shown:
            if ch not in FONT:
                fail("%s: character %r (U+%04X) not in font: %r" % (self.code, ch, ord(ch), text))
        if len(shown) > LIMITS[kind]:
            fail("%s: %s too long (%d > %d): %r" % (self.code, kind, len(shown), LIMITS[kind], text))
        return "".join(out)


def utf(s):
    b = s.encode("utf-8")
    if "\0" in s or any(ord(c) > 0xFFFF for c in s) or len(b) > 0xFFFF:
        fail("string not encodable with writeUTF: %r" % s)
    return struct.pack(">H", len(b)) + b


def parse(path):
    cats, res, section = [], {}, None
    with open(path, encoding="utf-8") as f:
        for no, line in enumerate(f, 1):
            line = line.rstrip("\n")
            if not line.strip() or line.startswith("#"):
                continue
            if line.startswith("== "):
                section = line[3:].split()[0]
                if section != "results":
                    if int(section) != len(cats):
                        fail("%s:%d: categories must come in order 0, 1, 2" % (path, no))
                    cats.append([])
                continue
            tag, _, text = line.partition(" ")
            text = text.strip()
            if section is None:
                fail("%s:%d: text before the first section" % (path, no))
            if section != "results":
                qs = cats[-1]
                if tag == "Q":
                    qs.append({"q": text, "h": "", "o": None})
                elif tag == "H" and qs and not qs[-1]["h"]:
                    qs[-1]["h"] = text
                elif tag == "O" and qs and qs[-1]["o"] is None:
                    opts = []
                    for part in text.split("|"):
                        phrase, _, score = part.strip().rpartition(":")
                        if not phrase or score not in "0123" or len(score) != 1:
                            fail("%s:%d: option must be 'text:score' with score 0..3" % (path, no))
                        opts.append((phrase.strip(), int(score)))
                    qs[-1]["o"] = opts
                else:
                    fail("%s:%d: unexpected line %r" % (path, no, tag))
            elif tag in ("A0", "A1", "A2", "V"):
                res[tag] = [p.strip() for p in text.split("|")]
            elif tag in ("B0", "B1", "B2"):
                res.setdefault(tag, []).append(text)
            elif tag == "T":
                res["T"] = text
            else:
                fail("%s:%d: unexpected line %r" % (path, no, tag))
    if len(cats) != 3:
        fail(path + ": need exactly 3 categories")
    for c, qs in enumerate(cats):
        if not 4 <= len(qs) <= 11:
            fail("%s: category %d needs 4..11 questions" % (path, c))
        if not any(q["h"] for q in qs):
            fail("%s: category %d has no hint" % (path, c))
        for q in qs:
            if not q["o"] or not 2 <= len(q["o"]) <= 4:
                fail("%s: question %r needs 2..4 options" % (path, q["q"]))
    for tag, n in (("A0", 3), ("A1", 3), ("A2", 3), ("V", 7), ("B0", 3), ("B1", 3), ("B2", 3)):
        if len(res.get(tag, [])) != n:
            fail("%s: results need %d %s entries" % (path, n, tag))
    if "T" not in res:
        fail(path + ": results need a T header template")
    return cats, res


def build(code):
    cats, res = parse(os.path.join(HERE, "questions_%s.txt" % code))
    lang = Lang(code)
    phrases = []
    vars_ = bytearray()
    offsets = []
    for qs in cats:
        offs = []
        for q in qs:
            offs.append(len(vars_))
            vars_ += utf(lang.encode(q["q"], "question")) + utf(lang.encode(q["h"], "hint") if q["h"] else "")
            vars_.append(len(q["o"]))
            for phrase, score in q["o"]:
                if any(c in phrase for c in "@{}[]"):
                    fail("%s: answer phrases cannot hold codes: %r" % (code, phrase))
                lang.encode(phrase, "phrase")
                if phrase not in phrases:
                    phrases.append(phrase)
                vars_ += bytes((phrases.index(phrase), score))
        offsets.append(offs)
    if len(phrases) > 127:
        fail(code + ": more than 127 answer phrases")

    # Result texts: header = template filled with the band fragments of the three categories and
    # a verdict chosen by the band sum; body k (k = 0..2) comments on category k at its band.
    bodies = [[lang.encode(t, "body") for t in res["B%d" % k]] for k in range(3)]
    table = []
    for b0 in range(3):
        for b1 in range(3):
            for b2 in range(3):
                bands = (b0, b1, b2)
                header = res["T"]
                for k in range(3):
                    header = header.replace("$%d" % k, res["A%d" % k][bands[k]])
                header = header.replace("$V", res["V"][sum(bands)])
                start = len(vars_)
                vars_ += utf(lang.encode(header, "header"))
                table.append([start, len(vars_)])
                vars_ += utf(bodies[0][b0])
    shared = {}
    for k in (1, 2):
        for b in range(3):
            shared[k, b] = len(vars_)
            vars_ += utf(bodies[k][b])
    i = 0
    for b0 in range(3):
        for b1 in range(3):
            for b2 in range(3):
                table[i] += [shared[1, b1], shared[2, b2]]
                i += 1

    param = bytearray([len(phrases)])
    for p in phrases:
        param += utf(p)
    param += struct.pack(">HHH", ord(NAME), ord(TITLE), ord(NUMBER))
    if len(lang.keys) > 127:
        fail(code + ": more than 127 placeholders")
    param.append(len(lang.keys))
    for value, key in lang.keys.items():
        param += struct.pack(">H", ord(key)) + utf(value)
    param.append(len(offsets))
    for offs in offsets:
        param.append(len(offs))
        param += struct.pack(">%di" % len(offs), *offs)
    for row in table:
        param += struct.pack(">4i", *row)

    for name, data in (("param_" + code, param), ("vars_" + code, vars_)):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(bytes(data))
    return len(param), len(vars_)


if __name__ == "__main__":
    for code in LANGS:
        p, v = build(code)
        print("%s: param %d bytes, vars %d bytes" % (code, p, v))
