#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs in target/aar on the class path
# and makes R.java for the app and every library package with Debian's aapt.
# Arguments: the framework-res.apk to link against, the folder the R.java files go to.
set -euo pipefail
framework_res=$1
r_dir=$2
cd "$(dirname "$0")/.."

res_args=()
packages=()
for aar in target/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  classes=target/classes
  [ "$scope" = test ] && classes=target/test-classes
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework_res" --extra-packages "$extra" -J "$tmp" -F target/resources.ap_

# aapt rewrites every R.java; copying only the changed ones spares a full recompile.
(cd "$tmp" && find . -name R.java) | while read -r f; do
  mkdir -p "$r_dir/$(dirname "$f")"
  cmp -s "$tmp/$f" "$r_dir/$f" || cp "$tmp/$f" "$r_dir/$f"
done
