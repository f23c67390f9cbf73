#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run by app/pom.xml before compiling:
# unpacks the AARs (their res into aapt, their classes for the tests), runs aapt for R and the
# resource apk, writes Robolectric's test_config.properties and builds the native-lib stand-in.
set -euo pipefail
root=$(cd "$1" && pwd) target=$2 java_home=$3
bash "$root/tools/unpack-aars.sh" "$target/aar" "$target/aar-classes"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"

res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"); fi
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elnoro.stompbox
PROPERTIES

gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    "$root/stubs/native-lib/native-lib.c" -o "$target/native/libnative-lib.so"
