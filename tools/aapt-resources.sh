#!/usr/bin/env bash
# Compiles src/main/res with the libraries' resources through Debian's aapt (ANDROID-BUILD.md):
# unpacks each AAR, puts its classes in target/classes, makes R for the libraries and the
# resource table that Robolectric reads.
set -euo pipefail
top=$(pwd)
t=$top/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$p" != androidx.fragment ] && pkgs+=("$p")
done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" \
    -J "$t/generated-sources/r" -m --non-constant-id --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The checked-in R.java files are the app's and the fragment library's R.
rm -f "$t/generated-sources/r/com/lantevel/connector/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$top/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
