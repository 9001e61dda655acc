#!/usr/bin/env bash
# Run by the build (generate-sources), after maven-dependency-plugin has copied every AAR into
# target/aars/. It
#  - unpacks each into target/aars/<artifact>-<version>/ and puts each AAR's classes.jar (and libs/*.jar) into target/classes, where javac and the tests
#    find them (androidx.test's monitor, a test library, into target/test-classes);
#  - copies each AAR's res/ under target/aar-res/, rewritten into forms Debian's aapt 1 accepts;
#  - runs aapt once: R for the app and for every library package, and target/resources.ap_;
#  - writes the test_config.properties that points Robolectric at the manifest and resources.ap_.
# Usage: tools/aapt.sh <framework-res.apk>
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"

res_args=(-S "$root/src/main/res")
packages=()
for file in "$t"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/aars/$name/
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  dest=$t/classes
  case $name in monitor-*|espresso-*) dest=$t/test-classes ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    out=$t/aar-res/$name
    rm -rf "$out" && cp -r "$aar"res "$out"
    # aapt 1 takes <item type="id" name="x"/>, not <id name="x"/>
    find "$out" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    # ... no format on an android: attr inside a declare-styleable
    find "$out" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    # ... and no @id/x forward reference in a layout
    find "$out" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$out")
  fi
  if [ -s "$aar"R.txt ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -I "$framework" ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.welberix.bnixfree
EOF
