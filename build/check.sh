#!/usr/bin/env bash
# Developer check while the sources are brought in: aapt + javac (no annotation processing) into a
# private temporary folder, so several people can run it at once. Prints javac's errors.
# Needs one `mvn generate-sources` and `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt
# -Dmdep.includeScope=test` first.
cd "$(dirname "$0")/.."
out=$(mktemp -d)
args=() pkgs=()
for d in target/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p $out/r $out/c
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -J $out/r 2>&1 | grep -v "no default translation" || true
javac -proc:none -nowarn -Xmaxerrs 9999 -encoding UTF-8 -d $out/c -cp "$(cat target/cp.txt):target/classes" \
  $(find src/main/java stubs -name '*.java' 2>/dev/null) $(find $out/r -name '*.java') 2>&1
rm -rf "$out"
