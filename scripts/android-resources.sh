#!/usr/bin/env bash
# Puts the AARs' jars on the class path, then builds the R classes and the resource
# apk (target/resources.ap_, read by Robolectric) with aapt. Run from the project root.
set -euo pipefail
shopt -s nullglob

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=target/generated-sources/r
rm -rf target/aar "$GEN"
mkdir -p target/aar target/classes target/test-classes "$GEN"

res=(-S src/main/res -S stubs/res)
packages=(com.fungame.advertisingsdk)

# unpack AAR CLASSDIR: its classes.jar and libs/*.jar go into CLASSDIR
unpack() {
  local dir=target/aar/$(basename "$1" .aar) jar
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

for aar in target/test-aars/*.aar; do
  unpack "$aar" target/test-classes
done

for aar in target/aars/*.aar; do
  unpack "$aar" target/classes
  dir=target/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*/values*' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" "${assets[@]}" -J "$GEN" --extra-packages "$extra" -F target/resources.ap_

find "$GEN" -name R.java -print0 | xargs -0 javac --release 17 -nowarn -d target/classes
