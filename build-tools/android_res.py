#!/usr/bin/env python3
"""Unpacks the AARs Maven copied, links res with aapt v1, writes library R classes, checks the committed R.java."""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP_PKG = 'com.garderen.dexworkspace'
APP_R = 'src/main/java/com/garderen/dexworkspace/R.java'
NS = {'android': 'http://schemas.android.com/apk/res/android', 'app': 'http://schemas.android.com/apk/res-auto',
      'aapt': 'http://schemas.android.com/aapt', 'tools': 'http://schemas.android.com/tools'}
for k, v in NS.items():
    ET.register_namespace(k, v)
AAPT_ATTR = '{%s}attr' % NS['aapt']
TYPE_OF = {'android:drawable': 'drawable', 'android:animation': 'animator', 'android:interpolator': 'interpolator'}


def die(msg):
    sys.exit('android_res.py: ' + msg)


def extract_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                with zipfile.ZipFile(z.open(n)) as j:
                    for e in j.infolist():
                        m = e.filename
                        if e.is_dir() or m == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/[^/]*\.(SF|RSA|DSA)$', m) or m.endswith('module-info.class'):
                            continue
                        j.extract(e, dest)


def inline_aapt_attrs(path, folder, base, out):
    tree = ET.parse(path)
    n = 0
    for parent in list(tree.iter()):
        for a in [c for c in parent if c.tag == AAPT_ATTR]:
            name = a.get('name')
            child = next(iter(a))
            typ = TYPE_OF.get(name, 'drawable')
            qual = folder.split('-', 1)[1:]
            sub = '-'.join([typ] + qual)
            res = '%s_aapt%d' % (base, n)
            n += 1
            os.makedirs(os.path.join(out, sub), exist_ok=True)
            f = os.path.join(out, sub, res + '.xml')
            ET.ElementTree(child).write(f, encoding='utf-8', xml_declaration=True)
            inline_aapt_attrs(f, sub, res, out)
            pfx, local = name.split(':')
            parent.set('{%s}%s' % (NS[pfx], local), '@%s/%s' % (typ, res))
            parent.remove(a)
    tree.write(path, encoding='utf-8', xml_declaration=True)


def dedupe_styleable(m):
    seen = set()

    def one(a):
        nm = a.group(1)
        if nm in seen:
            return ''
        seen.add(nm)
        return a.group(0)
    return re.sub(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, m.group(0), flags=re.S)


def fix_values(text):
    text = re.sub(r'<macro\b[^>]*>.*?</macro>\s*', '', text, flags=re.S)
    text = re.sub(r'<id\b([^>]*?)\s*/>', r'<item type="id"\1/>', text)
    text = re.sub(r'<id\b([^>]*?)>\s*</id>', r'<item type="id"\1/>', text)
    text = re.sub(r'<dimen\b([^>]*)>([^<]*%)</dimen>', r'<item type="dimen" format="fraction"\1>\2</item>', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe_styleable, text, flags=re.S)


def prepare_res(src, out, macros):
    for folder in sorted(os.listdir(src)):
        for fn in sorted(os.listdir(os.path.join(src, folder))):
            os.makedirs(os.path.join(out, folder), exist_ok=True)
            s, d = os.path.join(src, folder, fn), os.path.join(out, folder, fn)
            if not fn.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            with open(s, encoding='utf-8') as f:
                text = f.read()
            for _ in range(5):
                text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
            if folder.startswith('values'):
                text = fix_values(text)
            with open(d, 'w', encoding='utf-8') as f:
                f.write(text)
            if 'aapt:attr' in text:
                inline_aapt_attrs(d, folder, fn[:-4], out)


def read_symbols(path):
    syms = {}
    with open(path) as f:
        for line in f:
            p = line.split(None, 3)
            if len(p) == 4:
                syms[(p[1], p[2])] = (p[0], p[3].strip())
    return syms


def write_r(pkg, names, final, gen):
    body = []
    for typ in sorted({t for t, _ in names}):
        body.append('public static final class %s {' % typ)
        for t, n in sorted(names):
            if t == typ and (t, n) in final:
                kind, val = final[(t, n)]
                body.append('public static final %s %s = %s;' % (kind, n, val.replace('{', 'new int[]{') if kind == 'int[]' else val))
        body.append('}')
    src = 'package %s;\npublic final class R {\n%s\n}\n' % (pkg, '\n'.join(body))
    f = os.path.join(gen, *pkg.split('.'), 'R.java')
    os.makedirs(os.path.dirname(f), exist_ok=True)
    if not os.path.exists(f) or open(f).read() != src:
        with open(f, 'w') as o:
            o.write(src)


def check_app_r(final):
    ids, cls, bad, missing = {}, None, [], []
    with open(APP_R) as f:
        for line in f:
            m = re.search(r'\bclass\s+(\w+)', line)
            if m and m.group(1) != 'R':
                cls = m.group(1)
            m = re.search(r'\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
            if m and cls:
                ids[(cls, m.group(1))] = int(m.group(2), 16)
    for (t, n), v in sorted(ids.items()):
        got = final.get((t, n))
        if got is None:
            missing.append('%s/%s' % (t, n))
        elif int(got[1], 16) != v:
            bad.append('  R.%s.%s: committed 0x%08x, aapt 0x%08x' % (t, n, v, int(got[1], 16)))
    if missing:
        print('android_res.py: warning: %d committed R names not in res: %s' % (len(missing), ' '.join(missing[:12]) + (' ...' if len(missing) > 12 else '')))
    if bad:
        die('%d committed R.java ids differ from aapt (pin them in src/main/res/values/public.xml):\n%s' % (len(bad), '\n'.join(bad)))


def main():
    target, gen = sys.argv[1], sys.argv[2]
    main_dir, all_dir = os.path.join(target, 'aar', 'main'), os.path.join(target, 'aar', 'all')
    mains = set(os.listdir(main_dir))
    aars = sorted(os.listdir(all_dir))
    stamp = os.path.join(target, 'aar', 'extracted.txt')
    listing = '\n'.join(aars)
    work = os.path.join(target, 'aar', 'res')
    if not os.path.isdir(os.path.join(target, 'classes', 'androidx')) or not os.path.exists(stamp) or open(stamp).read() != listing:
        shutil.rmtree(work, ignore_errors=True)
        libs = []
        for a in aars:
            path = os.path.join(all_dir, a)
            extract_classes(path, os.path.join(target, 'classes' if a in mains else 'test-classes'))
            if a not in mains:
                continue
            d = os.path.join(work, a[:-4])
            with zipfile.ZipFile(path) as z:
                z.extractall(d, [n for n in z.namelist() if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml')])
            libs.append(d)
        macros = {}
        for d in libs:
            for root, _, files in os.walk(os.path.join(d, 'res')):
                for fn in files:
                    if root.split(os.sep)[-1].startswith('values') and fn.endswith('.xml'):
                        macros.update(re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', open(os.path.join(root, fn), encoding='utf-8').read()))
        for d in libs:
            if os.path.isdir(os.path.join(d, 'res')):
                prepare_res(os.path.join(d, 'res'), os.path.join(d, 'fixed'), macros)
        with open(stamp, 'w') as f:
            f.write(listing)
    libs = [os.path.join(work, a[:-4]) for a in aars if a in mains]
    libs.sort(key=lambda d: -os.path.getsize(os.path.join(d, 'R.txt')) if os.path.exists(os.path.join(d, 'R.txt')) else 0)
    res_dirs = ['src/main/res'] + [os.path.join(d, 'fixed') for d in libs if os.path.isdir(os.path.join(d, 'fixed'))]
    ids = set()
    for r in res_dirs:
        for root, _, files in os.walk(r):
            for fn in files:
                if fn.endswith('.xml'):
                    ids.update(re.findall(r'@\+?id/([A-Za-z0-9_]+)', open(os.path.join(root, fn), encoding='utf-8').read()))
    idres = os.path.join(target, 'aar', 'ids')
    os.makedirs(os.path.join(idres, 'values'), exist_ok=True)
    with open(os.path.join(idres, 'values', 'ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    out = os.path.join(target, 'aapt')
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', os.path.join(target, 'sdk', 'android-all.jar')]
    for r in res_dirs + [idres]:
        cmd += ['-S', r]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    cmd += ['-J', out, '--output-text-symbols', out, '-F', os.path.join(target, 'resources.ap_')]
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode:
        die('aapt failed (%d):\n%s%s' % (p.returncode, p.stdout, p.stderr))
    final = read_symbols(os.path.join(out, 'R.txt'))
    pkgs = {}
    for d in libs:
        rt = os.path.join(d, 'R.txt')
        if not os.path.exists(rt) or not os.path.getsize(rt):
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
        pkgs.setdefault(pkg, set()).update(read_symbols(rt))
    for pkg, names in pkgs.items():
        if pkg != APP_PKG:
            write_r(pkg, names, final, gen)
    check_app_r(final)
    print('android_res.py: linked %d res dirs, %d library R classes' % (len(res_dirs), len(pkgs)))


if __name__ == '__main__':
    main()
