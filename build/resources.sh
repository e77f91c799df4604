#!/usr/bin/env bash
# Unpacks the support library AARs copied by maven-dependency-plugin, puts their classes where
# javac and the tests see them, and links the app's resources with theirs through Debian's aapt,
# which also writes R for the app's three packages and every AAR's package.
set -euo pipefail
target=$(pwd)/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

unpack() { # aar, folder, classes destination
  if [ ! -d "$2" ]; then
    mkdir -p "$2"
    (cd "$2" && jar xf "$1")
  fi
  if [ -f "$2/classes.jar" ]; then
    (cd "$3" && jar xf "$2/classes.jar")
  fi
  rm -rf "$3/META-INF"
}

res_args=()
packages=(com.evnenex.skinsupportlib com.evnenex.fsutilities)
for aar in "$target"/aars/main/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  unpack "$aar" "$dir" "$target/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# AARs that only the tests bring (Robolectric's androidx.test) go on the test class path.
for aar in "$target"/aars/all/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/aar-unpacked/test-$(basename "$aar" .aar)" "$target/test-aar-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
