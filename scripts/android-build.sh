#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar (and target/aar-test) into class files and
# resources: unpacks their classes, links all resources with Debian's aapt into R.java and the
# resource APK that Robolectric loads, and builds the libmd stand-in (stubs/libmd) as libnative.so.
# Usage: android-build.sh <basedir> <java.home> <framework-res.apk>
set -euo pipefail
base=$1; jhome=$2; framework=$3
target=$base/target
work=$target/aar-unpacked
rm -rf "$work"; mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

res_args=(-S "$base/src/main/res")
packages=()
unpack() { # <aar> <classes dir>
    local aar=$1 out=$work/$(basename "$1" .aar)
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$2"
    for jar in "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
    if [ -d "$out/res" ]; then
        rm -rf "$out"/res/values-v31
        # aapt v1 reads neither <id name=".."/> nor a format on a redeclared android: attribute.
        find "$out/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
        res_args+=(-S "$out/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*.aar; do unpack "$aar" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" "${res_args[@]}" --extra-packages "$extra"

gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" \
    -o "$target/native/libnative.so" "$base/stubs/libmd/libmd.c"
