#!/usr/bin/env bash
# Android resource step for a Maven-only build (run by exec-maven-plugin in generate-sources).
#  1. unzips every AAR copied by maven-dependency-plugin (target/aar/main = runtime scope, target/aar/all = + test scope)
#  2. unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or target/test-classes (test-only AARs)
#  3. runs aapt (v1) over src/main/res + every main AAR's res, generating R.java for the app and for every AAR package,
#     and the binary resources apk target/app.ap_ that Robolectric loads (see test_config.properties)
set -euo pipefail
cd "${1:-.}"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_CODE_PACKAGE=${APP_CODE_PACKAGE:-}   # optional: Java package of the app code, also gets an R class
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=() ; pkgs=(); [ -n "$APP_CODE_PACKAGE" ] && pkgs+=("$APP_CODE_PACKAGE")
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/x/$name"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$T/aar/main/$name.aar" ]; then dest="$T/classes"; main=1; else dest="$T/test-classes"; main=0; fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  if [ "$main" = 1 ]; then
    # aapt v1 does not know the <id name=".."/> shorthand that newer AARs use (lifecycle 2.3+, savedstate 1.1+)
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    # an R class is only needed for AARs whose code references resources (non-empty R.txt)
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)   # aapt writes a full R.java into each of these packages
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
