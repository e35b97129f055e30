#!/usr/bin/env python3
"""Prepares what Maven cannot do for an Android build, into prep/ (not tracked):

1. fetches the AARs of build/aars.xml and unpacks their classes into prep/libs/ (the pom's system jars);
2. copies their res/ into prep/libres/, rewriting what Debian's aapt (API 29) cannot read;
3. links src/main/res with the libraries' res through aapt: prep/gen/ (every R class) and prep/resources.ap_;
4. lays out in prep/src/ the sources to build: src/main/java less the files that build/not-built.txt names, and stubs/.
Run from the project root: python3 build/prepare.py
"""
import fnmatch, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PREP = os.path.join(ROOT, 'prep')
AARS = os.path.join(PREP, 'aars')
LIBS = os.path.join(PREP, 'libs')
LIBRES = os.path.join(PREP, 'libres')
GEN = os.path.join(PREP, 'gen')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.altevo.navigator_pro_truck'
EXTRA_APP_PACKAGES = ['com.altevo.navigator']
# libraries whose resources override others' (aapt takes the first match from the left)
FIRST = ['places', 'material', 'app', 'preference', 'appcompat', 'appcompat-resources']


def fetch():
    if os.path.isdir(AARS) and len(os.listdir(AARS)) > 90:
        return
    subprocess.run(['mvn', '-B', '-f', os.path.join(ROOT, 'build', 'aars.xml'), 'dependency:copy-dependencies',
                    '-DoutputDirectory=' + AARS], check=True)


def macros(res):
    found = {}
    for dirpath, _, names in os.walk(res):
        for n in names:
            if n.endswith('.xml') and os.path.basename(dirpath).startswith('values'):
                text = open(os.path.join(dirpath, n), encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    found[m.group(1)] = m.group(2).strip()
    return found


def fix_xml(path, folder, found):
    text = open(path, encoding='utf-8').read()
    new = text
    if folder.startswith('values'):
        new = re.sub(r'<id name=', '<item type="id" name=', new)
        new = re.sub(r'<item type="id" name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', new)
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
        new = re.sub(r'<font name=("[^"]+")([^>]*)>([^<]*)</font>', r'<item type="font" name=\1\2>\3</item>', new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
        new = re.sub(r'<dimen name=("[^"]+")>([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name=\1>\2</item>', new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
    if folder.startswith('layout'):
        new = new.replace('"@id/', '"@+id/')
    new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
    new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: found.get(m.group(1), m.group(0)), new)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)


def qualified_above_29(folder):
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) > 29 for q in folder.split('-')[1:])


def unpack():
    index = os.path.join(LIBRES, 'index.txt')
    if os.path.isfile(index):
        return [(int(o), b, p) for o, b, p in (l.split() for l in open(index))]
    shutil.rmtree(LIBS, ignore_errors=True)
    shutil.rmtree(LIBRES, ignore_errors=True)
    os.makedirs(LIBS)
    libs = []
    for name in sorted(os.listdir(AARS)):
        if not name.endswith('.aar'):
            continue
        base = name[:-4]
        with zipfile.ZipFile(os.path.join(AARS, name)) as z:
            entries = z.namelist()
            if 'classes.jar' in entries:
                with open(os.path.join(LIBS, base + '.jar'), 'wb') as out:
                    out.write(z.read('classes.jar'))
            for e in entries:
                if e.startswith('libs/') and e.endswith('.jar'):
                    with open(os.path.join(LIBS, base + '-' + os.path.basename(e)), 'wb') as out:
                        out.write(z.read(e))
            package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8')).group(1)
            res = [e for e in entries if e.startswith('res/') and not e.endswith('/')]
            if not res:
                continue
            target = os.path.join(LIBRES, base)
            for e in res:
                if qualified_above_29(e.split('/')[1]):
                    continue
                path = os.path.join(target, e)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as out:
                    out.write(z.read(e))
            found = macros(os.path.join(target, 'res'))
            for dirpath, _, names in os.walk(os.path.join(target, 'res')):
                for n in names:
                    if n.endswith('.xml'):
                        fix_xml(os.path.join(dirpath, n), os.path.basename(dirpath), found)
            artifact = re.sub(r'-\d[\w.-]*$', '', base)
            libs.append((FIRST.index(artifact) if artifact in FIRST else len(FIRST), base, package))
    with open(index, 'w') as out:
        out.writelines('%d %s %s\n' % lib for lib in sorted(libs))
    return sorted(libs)


def inputs_digest():
    digest = hashlib.md5()
    main = os.path.join(ROOT, 'src', 'main')
    for dirpath, dirs, names in os.walk(main):
        dirs.sort()
        if os.path.relpath(dirpath, main).split(os.sep)[0] in ('java', 'kotlin'):
            continue
        for n in sorted(names):
            digest.update(os.path.join(dirpath, n).encode())
            digest.update(open(os.path.join(dirpath, n), 'rb').read())
    return digest.hexdigest()


def link(libs):
    stamp = os.path.join(GEN, 'inputs.md5')
    digest = inputs_digest()
    if os.path.isfile(stamp) and open(stamp).read() == digest:
        return
    gen = GEN + '.%d' % os.getpid()
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = EXTRA_APP_PACKAGES + sorted({p for _, _, p in libs})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', gen,
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for _, base, _ in libs:
        cmd += ['-S', os.path.join(LIBRES, base, 'res')]
    cmd += ['-A', os.path.join(ROOT, 'src', 'main', 'assets')] if os.path.isdir(os.path.join(ROOT, 'src', 'main', 'assets')) else []
    cmd += ['-I', FRAMEWORK, '--extra-packages', ':'.join(packages), '-F', os.path.join(PREP, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    # aapt 29 knows no android:lStar (API 31); core's compiled code still names this styleable field
    core_r = os.path.join(gen, 'androidx', 'core', 'R.java')
    text = open(core_r, encoding='utf-8').read()
    if 'ColorStateListItem_android_lStar' not in text:
        value = re.search(r'int ColorStateListItem_lStar\s*=\s*(\d+);', text).group(1)
        text = text.replace('class styleable {', 'class styleable {\n        public static final int ColorStateListItem_android_lStar = %s;' % value, 1)
        open(core_r, 'w', encoding='utf-8').write(text)
    open(os.path.join(gen, 'inputs.md5'), 'w').write(digest)
    shutil.rmtree(GEN, ignore_errors=True)
    os.rename(gen, GEN)


def stage():
    staged = os.path.join(PREP, 'src')
    shutil.rmtree(staged, ignore_errors=True)
    patterns = [l.split('#')[0].strip() for l in open(os.path.join(ROOT, 'build', 'not-built.txt'))]
    patterns = [p for p in patterns if p]
    for src in (os.path.join(ROOT, 'src', 'main', 'java'), os.path.join(ROOT, 'stubs')):
        for dirpath, _, names in os.walk(src):
            for n in names:
                rel = os.path.relpath(os.path.join(dirpath, n), src)
                left_out = src.endswith('java') and any(fnmatch.fnmatch(rel, p) for p in patterns)
                if not n.endswith(('.java', '.kt')) or left_out:
                    continue
                os.makedirs(os.path.join(staged, os.path.dirname(rel)), exist_ok=True)
                os.symlink(os.path.join(dirpath, n), os.path.join(staged, rel))


if __name__ == '__main__':
    stage()
    if sys.argv[1:] != ['--sources']:
        fetch()
        link(unpack())
        print('prepared: %d jars in prep/libs, R classes in prep/gen' % len(os.listdir(LIBS)))
