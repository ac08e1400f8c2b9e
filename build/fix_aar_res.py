"""Rewrites copies of AAR res (target/aar-x/*/res) that aapt2 wrote into the form aapt v1 reads:
folders for API 30 and later dropped (framework-res.apk here is API 29) but for layouts (Glance's for API 31
and 33, which use API 29's attributes alone), <id name=x/> as
<item type="id">, the API-31 attribute android:lStar dropped (prepare.sh puts it back into R), <macro> values put in where they are
used, and attributes named twice in one declare-styleable named once, the
framework's attributes not given a format again, and ids used before they are declared declared, and
fraction dimens written as items."""
import glob, os, re, shutil, sys

root = sys.argv[1]
for d in glob.glob(os.path.join(root, '*', 'res', '*')):
    m = re.search(r'-v(\d+)', os.path.basename(d))
    if m and int(m.group(1)) >= 30 and not os.path.basename(d).startswith('layout'):
        shutil.rmtree(d)
macros = {}
files = glob.glob(os.path.join(root, '*', 'res', '*', '*.xml'))
texts = {f: open(f, encoding='utf-8').read() for f in files}
for f, t in texts.items():
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t):
        macros[name] = value.strip()
def styleable(m):
    seen, out = set(), []
    for line in m.group(0).split('\n'):
        a = re.search(r'<attr name="([^"]+)"\s*(/>|>)', line)
        if a and a.group(2) == '/>' and a.group(1) in seen:
            continue
        if a:
            seen.add(a.group(1))
        out.append(line)
    return '\n'.join(out)
for f, t in texts.items():
    n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', t)
    n = re.sub(r'.*android:lStar.*\n', '', n)
    n = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', n)
    for _ in range(3):
        n = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], n)
    n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)
    n = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', n)
    if '/values' not in f:
        n = n.replace('"@id/', '"@+id/')
    n = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, n, flags=re.S)
    if n != t:
        open(f, 'w', encoding='utf-8').write(n)
