#!/usr/bin/env bash
# Run by the pom (generate-sources): puts each unpacked AAR's classes.jar (and libs/*.jar) onto the class path
# (target/classes), links src/main/res with the AARs' res/ through Debian's aapt into R.java for the app and every
# AAR package and into the resource APK, and writes test_config.properties that Robolectric's binary mode reads.
set -euo pipefail
base=$1 out=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$base/src/main/assets"
res=() pkgs=()
for a in "$out"/aar/*.aar; do
  d=${a%.aar}/
  if [ ! "$d" -nt "$a" ]; then
    rm -rf "$d"; unzip -qqo "$a" -d "$d"
    # aapt 1 knows no <id name=".."/> shorthand (aapt 2's): the same id as an item
    [ -d "$d"res ] && find "$d"res -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  fi
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$out/classes"
  done
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "${d}res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml 2>/dev/null | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -f "$out/classes/module-info.class"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$out/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.gp.android.prirobex
PROPS
