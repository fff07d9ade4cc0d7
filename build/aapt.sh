#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars, puts its classes into target/classes, and
# makes R for the app and for each AAR package, and the resource package that Robolectric loads,
# with Debian's aapt against Debian's framework-res.apk.
set -euo pipefail
aars=target/aars
args=() packages=()
mkdir -p target/classes target/generated-sources/r
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  # Resources of the support library and the equalizer view; the androidx and play-services AARs
  # that analytics brings are used for their classes only.
  case "${dir##*/}" in com.android.support.*|com.github.claucookie.*) ;; *) continue ;; esac
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
