#!/usr/bin/env bash
# Android resources for a Maven build; exec-maven-plugin runs it in generate-sources (cwd = project dir).
#  1. unpack the AARs listed by maven-dependency-plugin: classes.jar -> target/classes
#     (test-scope AARs -> target/test-classes); res/ patched so that the API-29 framework accepts it
#  2. app res + ids pinned from the checked-in R.java files (--stable-ids)
#  3. one resource table for app + libraries (aapt2 of Debian's aapt package), then an R class per
#     library package
#  4. check the table against the checked-in R.java files, write Robolectric's test_config.properties
set -euo pipefail
T=${TARGET:-target}; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-/usr/bin/aapt2}
MAIN=src/main; W=$T/android; GEN=$T/generated-sources/android-r; APP=$W/app-res
command -v "$AAPT2" >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$W" "$GEN"; mkdir -p "$W/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# --- 1. AARs ----------------------------------------------------------------------------------------
libres=(); rtxt=()
unpack() { # $1: .aar paths joined by ':' (dependency:build-classpath, classpath order), $2: class output dir
  [ -f "$1" ] || return 0
  while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    d=$W/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$2"; done
    [ "$2" = "$T/classes" ] || continue
    # an R class is needed if the library's R.txt lists anything (old AARs list transitive resources too)
    [ ! -s "$d/R.txt" ] || rtxt+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1) $d/R.txt")
    [ -d "$d/res" ] || continue
    # AAPT2-era library resources vs the API-29 framework-res:
    # - drop API 30+ qualified dirs (material's -v31 dynamic colors use android:lStar, @android:color/system_*)
    # - core's styleable entry android:lStar -> local attr android_lStar (keeps the field
    #   R.styleable.ColorStateListItem_android_lStar, which androidx.core reads on API 31+)
    # - <id name=x/> -> <item type="id" name=x/>; <dimen>30%</dimen> -> <item type="dimen">30%</item>;
    #   no format= on redeclared android: attrs (constraintlayout)
    # - expand <macro>s (material's are all ?attr/...) and drop their definitions
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
      -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then
      sed -n -E 's#.*<macro name="([^"]+)">([?@][a-z]+/[A-Za-z0-9_.]+)</macro>.*#s|@macro/\1\\b|\2|g#p' "$d/res/values/values.xml" > "$W/macros.sed"
      sed -i '/<macro /d' "$d/res/values/values.xml"
      grep -rl '@macro/' "$d/res" | xargs -r sed -i -f "$W/macros.sed"
      ! grep -rn '@macro/' "$d/res" || { echo "unexpanded macro in $d" >&2; exit 1; }
    fi
    libres+=("$d/res")
    if [ -d "$d/assets" ]; then mkdir -p "$W/assets"; cp -r "$d/assets/." "$W/assets/"; fi
  done < <(tr : '\n' < "$1"; echo)
}
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# --- 2. manifest, app resources, pinned ids -----------------------------------------------------------
M=$W/AndroidManifest.xml; cp "$MAIN/AndroidManifest.xml" "$M"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$M" | head -1)
[ -n "$PKG" ] || { echo "no package= in the manifest" >&2; exit 1; }
cp -r "$MAIN/res" "$APP"; mkdir -p "$APP/values"
if [ -d "$MAIN/assets" ]; then mkdir -p "$W/assets"; cp -r "$MAIN/assets/." "$W/assets/"; fi
# every resource named in a checked-in R.java keeps its id, type ids included
{ # "type name" of each resource defined in app or library res: files, then values
  find "$APP" "${libres[@]}" -mindepth 2 -maxdepth 2 -type f ! -path '*/values*/*' \
    | sed -E 's#.*/([a-z]+)(-[^/]*)?/([^/.]+)\.[^/]*$#\1 \3#'
  find "$APP" "${libres[@]}" -mindepth 2 -maxdepth 2 -path '*/values*/*.xml' -print0 | xargs -0 cat \
    | grep -oE '<(item|string|color|dimen|bool|integer|fraction|style|attr|plurals|array|string-array|integer-array|drawable)\b[^>]*>' \
    | sed -E 's#^<(string-|integer-)?array#<array#' \
    | awk '{n=""; t=substr($1,2)} match($0,/ name="[^"]+"/) {n=substr($0,RSTART+7,RLENGTH-8)}
           t=="item" {if (match($0,/ type="[^"]+"/)) t=substr($0,RSTART+7,RLENGTH-8); else next}
           n != "" && n !~ /:/ {print t, n}'
  { grep -rhoE --include='*.xml' '@\+id/[A-Za-z0-9_]+' "$APP" "${libres[@]}" || true; } | sed 's#@+id/#id #'
} | sort -u > "$W/defined.txt"
find src/main/java -name R.java | xargs -r awk '
  /static( final)? class [a-z]+/ {for(i=1;i<=NF;i++) if($i=="class") t=$(i+1); sub(/\{.*/,"",t)}
  match($0,/ int [A-Za-z0-9_]+( = [0-9]+)?;/) {split(substr($0,RSTART+5,RLENGTH-6),a," = "); print t, a[1], a[2]+0}' \
  > "$W/checked-in-ids.txt"
awk -v pkg="$PKG" 'FNR==NR {k=$1 " " $2; gsub(/\./,"_",k); name[k]=$2; next}
     !(($1 " " $2) in name) {if ($1 != "styleable") missing++; next}
     {printf "%s:%s/%s = 0x%08x\n", pkg, $1, name[$1 " " $2], $3}
     END {if (missing) print missing " checked-in R entries name no resource (skipped)" > "/dev/stderr"}' \
  "$W/defined.txt" "$W/checked-in-ids.txt" | sort -u > "$W/pinned.txt"

# --- 3. one resource table, then R classes ---------------------------------------------------------
assets=(); [ ! -d "$W/assets" ] || assets=(-A "$W/assets")
# -R: the last overlay wins, so libraries in reverse classpath order, app last
r=(); i=0
for res in "${libres[@]}"; do i=$((i+1)); "$AAPT2" compile --dir "$res" -o "$W/$i.flata"; r=(-R "$W/$i.flata" "${r[@]}"); done
"$AAPT2" compile --dir "$APP" -o "$W/app.flata"
"$AAPT2" link -o "$W/resources.ap_" -I "$FW" --manifest "$M" --auto-add-overlay --no-version-vectors "${assets[@]}" \
    "${r[@]}" -R "$W/app.flata" --stable-ids "$W/pinned.txt" --java "$W" --output-text-symbols "$W/R.txt"
# like AGP: each library package gets an R with the names its own R.txt lists and this table's values
# (aapt --extra-packages would put the whole R into every package: 80 MB of Java here);
# packages with a checked-in R.java keep theirs
printf '%s\n' "${rtxt[@]}" | sort | while read -r p txt; do
  f=${p//.//}/R.java; [ ! -f "src/main/java/$f" ] || continue; mkdir -p "$GEN/${f%/R.java}"; echo "$txt" >> "$GEN/$f.in"
done
for lst in $(find "$GEN" -name R.java.in); do
  p=${lst#"$GEN"/}; p=${p%/R.java.in}; p=${p//\//.}
  xargs cat < "$lst" | awk -v pkg="$p" '
    FNR==NR {k=$2 " " $3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k]=v; next}
    {k=$2 " " $3} !(k in val) || (k in seen) {next}
    {seen[k]=1; if (!($2 in buf)) types[++n]=$2; v=val[k]
     if ($1=="int[]") {gsub(/[{}]/, "", v); buf[$2]=buf[$2] "    public static final int[] " $3 " = {" v "};\n"}
     else buf[$2]=buf[$2] "    public static final int " $3 " = " v ";\n"}
    END {print "package " pkg ";\n\npublic final class R {"
         for (i=1; i<=n; i++) printf "  public static final class %s {\n%s  }\n", types[i], buf[types[i]]
         print "}"}' "$W/R.txt" - > "${lst%.in}"
  rm "$lst"
done

# --- 4. every checked-in id must match the table; tell Robolectric where things are -----------------
awk 'function num(s,  i,v) { if (s !~ /^0x/) return s + 0; s = tolower(substr(s, 3))
       for (i = 1; i <= length(s); i++) v = v * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1; return v }
     FNR==NR {if ($1=="int" && $2!="styleable") id[$2 " " $3]=num($4); next}
     $1 == "styleable" {next}
     !(($1 " " $2) in id) {printf "R.java %s.%s names no resource of the table\n", $1, $2; bad=1; next}
     id[$1 " " $2] != $3 {printf "R.java %s.%s = %d but the table has %d\n", $1, $2, $3, id[$1 " " $2]; bad=1}
     END {exit bad}' \
  "$W/R.txt" "$W/checked-in-ids.txt"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(realpath "$M")
android_resource_apk=$(realpath "$W/resources.ap_")
android_custom_package=$PKG
EOF
