#!/usr/bin/env bash
# Android prep for the plain-Maven build, run by exec-maven-plugin at generate-sources (arg 1 = target dir):
#  1. unpacks every AAR's classes.jar (+ libs/*.jar) into target/classes, test-only AARs into target/test-classes;
#  2. Debian's aapt on src/main/res + every AAR's res -> R.java for the app and each AAR package
#     (target/generated-sources/r) and target/android/resources.ap_, which Robolectric loads.
# Inputs: target/aar-main.txt, target/aar-test.txt (':'-separated AAR paths from dependency:build-classpath).
set -euo pipefail
T=${1:-target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
OUT=$T/android
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/aars" "$GEN" "$T/classes" "$T/test-classes"
list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' | sort -u || true; }
main_list=$(list "$T/aar-main.txt")
test_only=$(comm -13 <(echo "$main_list") <(list "$T/aar-test.txt") | grep -v '^$' || true)

res_args=(-S src/main/res)   # the first -S wins on conflicts: the app's own res
pkgs=()
for aar in $main_list; do
  d="$OUT/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  if [ -d "$d/res" ]; then
    # aapt v1 lacks the <id name=".."/> shorthand, and Debian's framework-res (API 29) lacks android:lStar
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res_args+=(-S "$d/res")
  fi
done
for aar in $test_only; do   # androidx.test:monitor, brought by Robolectric
  unzip -p "$aar" classes.jar > "$OUT/test-aar.jar" && unzip -q -o "$OUT/test-aar.jar" -d "$T/test-classes"
done
rm -f "$OUT/test-aar.jar"

extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_" "${extra[@]}"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar (dropped above): alias it to the lStar index
grep -rl 'int ColorStateListItem_lStar' "$GEN" | xargs -r sed -i -E \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
echo "android-prep: ${#pkgs[@]} AARs, R.java in $(find "$GEN" -name R.java | wc -l) packages, $OUT/resources.ap_"
