#!/bin/bash
# Run by maven-antrun-plugin (generate-sources) after maven-dependency-plugin copied the AARs to
# target/aar/{main,test}. Unpacks each AAR's classes into target/classes (test ones into
# target/test-classes), runs aapt once over the app's
# res and every AAR's res, and writes the file with which Robolectric finds the compiled resources.
set -euo pipefail
cd "$(dirname "$0")"
B=${1:-$PWD/target}
rm -rf "$B/aar/x" "$B/generated-sources/r"
mkdir -p "$B/aar/x" "$B/generated-sources/r" "$B/classes" "$B/test-classes/com/android/tools"
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
res=(-S src/main/res)
pkgs=com.vellabex:com.android.contacts
for aar in "$B"/aar/main/*.aar; do
  d="$B/aar/x/$(basename "$aar" .aar)"
  x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$B/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  case ":$pkgs:" in *":$p:"*) ;; *) pkgs="$pkgs:$p" ;; esac
done
for aar in "$B"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d="$B/aar/x/$(basename "$aar" .aar)"
  x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$B/test-classes"; done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" -F "$B/app.ap_" --extra-packages "$pkgs"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
PROPS
