#!/bin/bash
# Runs in generate-sources after maven-dependency-plugin copied every AAR to target/aar/NAME.aar.
# 1. unpacks each AAR; its classes.jar goes into target/classes (compile and test class path);
# 2. Debian's aapt compiles app + library resources against the API 29 framework-res.apk into
#    target/resources.ap_ and writes R.java for the app (custom package) and for every library
#    package that has resources (--extra-packages), all with the same ids;
# 3. writes Robolectric's test_config.properties into target/test-classes.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
R_PACKAGE=verbs.itipton.com.verbconjugationsandroid
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt.sh: needs Debian packages aapt and android-framework-res" >&2; exit 1; }

rm -rf "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  if [ -d "$d/res" ]; then
    # framework-res.apk is API 29: drop resources meant for API 30+ (they name newer android: ids)
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]$' -exec rm -rf {} +
    # aapt2-only syntax that aapt 1 rejects: <id name=".."/>, a format on an android: attr,
    # a fraction in <dimen>, and @id/ references to ids declared further down the same layout
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # the library's code reads its own R class
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
rm -rf "$T/classes/META-INF"

# -S: leftmost wins, so the app's res comes first; --auto-add-overlay lets later dirs add resources
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  -A src/main/assets \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --custom-package "$R_PACKAGE" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"

# core 1.7+ reads android:lStar (API 31), dropped above: its R field names the app attr lStar instead
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's#^( *)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$R_PACKAGE
PROPS
