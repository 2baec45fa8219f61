#!/bin/bash
# Android glue for a plain Maven build (run by exec-maven-plugin in generate-sources).
#
#  1. unpacks every resolved .aar (lists written by maven-dependency-plugin:build-classpath)
#     into target/aar/<group.artifact.version>/
#  2. extracts each aar's classes.jar and libs/*.jar into target/classes (compile + test
#     classpath); aars that are only test-scoped (e.g. Robolectric's androidx.test:monitor)
#     go to target/test-classes instead
#  3. runs aapt over the app res/ plus every aar res/ (app first = highest priority),
#     generating R.java for the app package and, via --extra-packages, for every library
#     package that has resources; packages the resources into target/aapt/resources.ap_
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources)
#
# usage: aar-aapt.sh AAPT FRAMEWORK_RES_APK MANIFEST RES_DIR ASSETS_DIR BUILD_DIR LOCAL_REPO JAR_TOOL
set -euo pipefail

AAPT=$1 FRAMEWORK_RES=$2 MANIFEST=$3 RES_DIR=$4 ASSETS_DIR=$5 BUILD=$6 REPO=$7 JAR=$8

AAR_DIR=$BUILD/aar
GEN_DIR=$BUILD/generated-sources/aapt
CFG_DIR=$BUILD/generated-test-resources/aapt/com/android/tools
APK=$BUILD/aapt/resources.ap_
MERGED_ASSETS=$BUILD/aapt/assets

read_list() { # colon-separated list file -> one path per line (keeps Maven's order)
  [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true
}

unpack() { # $1 = .aar file; prints the directory it was unpacked to
  local aar=$1 name
  case "$aar" in
    "$REPO"/*) name=$(dirname "${aar#"$REPO"/}" | tr '/' '.') ;;   # group.path.artifact.version
    *)         name=$(basename "$aar" .aar)-$(printf %s "$aar" | cksum | cut -d' ' -f1) ;;
  esac
  local dir=$AAR_DIR/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    touch "$dir/.unpacked"
  fi
  printf '%s\n' "$dir"
}

extract_classes() { # $1 = unpacked aar dir, $2 = classes output dir
  local jar
  mkdir -p "$2"
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$2" && "$JAR" xf "$jar")
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

has_files() { [ -d "$1" ] && [ -n "$(find "$1" -type f -print -quit)" ]; }

mapfile -t MAIN_AARS < <(read_list "$AAR_DIR/main.list")
mapfile -t ALL_AARS < <(read_list "$AAR_DIR/all.list")

RES_ARGS=(-S "$RES_DIR")
EXTRA_PACKAGES=()
APP_PACKAGE=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)

rm -rf "$MERGED_ASSETS" && mkdir -p "$MERGED_ASSETS" "$GEN_DIR" "$CFG_DIR" "$(dirname "$APK")"
if has_files "$ASSETS_DIR"; then cp -R "$ASSETS_DIR"/. "$MERGED_ASSETS"/; fi

for aar in "${MAIN_AARS[@]}"; do
  dir=$(unpack "$aar")
  extract_classes "$dir" "$BUILD/classes"
  if has_files "$dir/res"; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [[ " ${EXTRA_PACKAGES[*]-} " != *" $pkg "* ]]; then
      EXTRA_PACKAGES+=("$pkg")
    fi
  fi
  # app assets win over library assets
  if has_files "$dir/assets"; then cp -Rn "$dir/assets"/. "$MERGED_ASSETS"/; fi
done

for aar in "${ALL_AARS[@]}"; do   # test-only aars (e.g. androidx.test:monitor for Robolectric)
  case " ${MAIN_AARS[*]-} " in *" $aar "*) continue ;; esac
  extract_classes "$(unpack "$aar")" "$BUILD/test-classes"
done

ASSET_ARGS=()
if has_files "$MERGED_ASSETS"; then ASSET_ARGS=(-A "$MERGED_ASSETS"); fi
EXTRA_ARGS=()
if [ ${#EXTRA_PACKAGES[@]} -gt 0 ]; then
  EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${EXTRA_PACKAGES[*]}")")
fi

AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  "${RES_ARGS[@]}"
  "${ASSET_ARGS[@]}"
  "${EXTRA_ARGS[@]}"
  -J "$GEN_DIR"
  -F "$APK")
rm -rf "$GEN_DIR" && mkdir -p "$GEN_DIR"
printf '%q ' "${AAPT_CMD[@]}" > "$BUILD/aapt/command.txt"   # for the record / debugging
"${AAPT_CMD[@]}"
# the app ships its own Manifest class (tep.android.unity.Manifest); drop the one aapt makes
rm -f "$GEN_DIR/$(echo "$APP_PACKAGE" | tr . /)/Manifest.java"

cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
