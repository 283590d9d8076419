#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes.jar and
   libs/*.jar go into target/classes (test-only AARs into target/test-classes), their res into a staged copy
   with the few rewrites that Debian's aapt (API 29) needs.
2. Runs aapt: R classes into target/generated-sources/r and the resources APK target/resources.ap_.
3. Writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
APP_R_PACKAGE = 'lv.caldevan.checkgps.views'
PROJECT_R_PACKAGES = ['lv.caldevan.core', 'lv.caldevan.alerts', 'lv.caldevan.extensions', 'lv.caldevan.usermessaging']
NO_R_PACKAGES = {'androidx.cardview'}  # its R.java is checked in
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')


def unjar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            # Kotlin finds top-level functions through the .kotlin_module files
            if (not entry.startswith('META-INF/') or entry.endswith('.kotlin_module')) and not entry.endswith('/'):
                z.extract(entry, dest)


def rewrite_values(path):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                 lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)

    def dedupe(block):
        seen = set()

        def keep(m):
            if m.group(1) in seen:
                return ''
            seen.add(m.group(1))
            return m.group(0)
        return re.sub(r'<attr\s+name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', keep, block.group(0), flags=re.S)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, new, flags=re.S)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


def forward_ids(path):
    """aapt 29 wants @+id/ where a layout names an id before the view that declares it."""
    with open(path, encoding='utf-8') as f:
        text = f.read()
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text.replace('"@id/', '"@+id/'))


def unpack_aars():
    """Returns (res dirs, packages) of the main AARs."""
    res_dirs, packages, main_names = [], [], set()
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(TARGET, 'aars', scope)
        if not os.path.isdir(folder):
            continue
        for aar in sorted(os.listdir(folder)):
            if scope == 'test' and aar in main_names:
                continue
            main_names.add(aar)
            out = os.path.join(TARGET, 'aars-unpacked', aar[:-4])
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            libs = os.path.join(out, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    unjar(jar, os.path.join(TARGET, classes))
            if scope != 'main':
                continue
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            res = os.path.join(out, 'res')
            if os.path.isdir(res) and os.listdir(res):
                for root, _, files in os.walk(res):
                    if os.path.basename(root).startswith('values'):
                        for name in files:
                            rewrite_values(os.path.join(root, name))
                    elif os.path.basename(root).startswith('layout'):
                        for name in files:
                            forward_ids(os.path.join(root, name))
                res_dirs.append(res)
            if package not in NO_R_PACKAGES and package not in packages:
                packages.append(package)
    return res_dirs, packages


def run_aapt(res_dirs, packages):
    r_dir = os.path.join(TARGET, 'generated-sources/r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', MANIFEST, '-I', FRAMEWORK, '-J', r_dir, '-F', os.path.join(TARGET, 'resources.ap_'),
               '--custom-package', APP_R_PACKAGE, '--extra-packages', ':'.join(packages + PROJECT_R_PACKAGES)]
    own = os.path.join(BASE, 'src/main/res')
    for res in ([own] if os.path.isdir(own) else []) + res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)


def write_test_config():
    folder = os.path.join(TARGET, 'test-classes/com/android/tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\n'
                f'android_resource_apk={os.path.join(TARGET, "resources.ap_")}\n'
                f'android_custom_package={APP_R_PACKAGE}\n')


if __name__ == '__main__':
    run_aapt(*unpack_aars())
    write_test_config()
    sys.exit(0)
