#!/usr/bin/env bash
# Part of the Maven build (generate-sources). The AARs that Maven copied into target/aars are
# unpacked: their classes go into target/classes (Maven puts no AAR on a class path) and their
# res/ folders are linked by Debian's aapt beside the app's own src/main/res. aapt writes the
# R classes (the app's and each library's) and the resources apk that Robolectric loads, found
# through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
here=$(pwd)
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unzip_to() { python3 -c 'import sys, zipfile; zipfile.ZipFile(sys.argv[1]).extractall(sys.argv[2])' "$1" "$2"; }

# aapt (the first one) reads the libraries' values as aapt2 writes them, but for two forms:
# <id name=".."/> is written <item type="id" name=".."/>, and an attribute named twice in one
# declare-styleable is kept once, and a framework attribute in one takes no format of its own.
# android:lStar (API 31) is not in Debian's framework (API 29): it leaves the styleable, and R
# then points ColorStateListItem_android_lStar at the library's own lStar (see below).
aapt1_values() {
    python3 - "$1" <<'PY'
import glob, re, sys
for path in glob.glob(sys.argv[1] + "/res/values*/*.xml"):
    text = open(path, encoding="utf-8").read()
    fixed = re.sub(r"<id name=", '<item type="id" name=', text)
    fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
    def once(styleable):
        seen = set()
        def keep(attr):
            name = attr.group(1)
            if name in seen:
                return ""
            seen.add(name)
            return attr.group(0)
        body = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', styleable.group(0))
        return re.sub(r'<attr name="([^"]+)"\s*/>', keep, body)
    fixed = re.sub(r"<declare-styleable.*?</declare-styleable>", once, fixed, flags=re.S)
    if fixed != text:
        open(path, "w", encoding="utf-8").write(fixed)
PY
}

mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r"
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir" && unzip_to "$aar" "$dir" && aapt1_values "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip_to "$jar" "$T/classes"
    done
    touch "$dir"
done

res_args=(-S src/main/res)
packages=()
for dir in "$T"/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

# The libraries' assets (libphonenumber's metadata files) go beside the app's own.
rm -rf "$T/assets" && mkdir -p "$T/assets"
for dir in "$T"/aar/*/; do
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
done
cp -r src/main/assets/. "$T/assets/"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A "$T/assets" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"

find "$T/generated-sources/r" -name R.java -exec \
    sed -i 's/^\(\s*public static \(final \)\?int ColorStateListItem_\)lStar\(\s*=\s*[0-9]*;\)/&\n\1android_lStar\3/' {} +

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/$T/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.velmerex.list.NoshList
EOF
