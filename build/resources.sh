#!/usr/bin/env bash
# The project's own resource step: unpacks each AAR that Maven copied into <target>/aars
# (classes.jar into the class folders, res/ fixed for aapt 1), then runs aapt to make R
# and <target>/resources.ap_. Usage: bash build/resources.sh <target folder>
set -euo pipefail
target=${1:-target}
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
work="$target/aar-unpacked"
rm -rf "$gen" "$work"
mkdir -p "$gen" "$work" "$target/classes" "$target/test-classes"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # androidx.test's monitor and idling resource come with Robolectric and serve the tests alone.
  classes="$target/classes"
  case "$name" in monitor-*|espresso-idling-resource-*) classes="$target/test-classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
