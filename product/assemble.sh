#!/bin/bash
# Makes the runnable folder from the copied plugins: configuration/config.ini, the launcher and the start script.
# usage: assemble.sh <folder> <launcher jar>
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=$1
cd "$dir"
cp "$2" launcher.jar
cp "$here/orderdesk.sh" orderdesk.sh
chmod +x orderdesk.sh
mkdir -p configuration
bundles=""
framework=""
for jar in $(cd plugins && ls *.jar); do
	name=$(unzip -p "plugins/$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^; ]*\).*/\1/p')
	case "$name" in
		"") echo "not a bundle: $jar" >&2; exit 1 ;;
		org.eclipse.osgi) framework=$jar; continue ;;
		org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) start="@2:start" ;;
		org.eclipse.core.runtime) start="@4:start" ;;
		*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference\\:file\\:$jar$start"
done
# keep the settings the program stores in config.ini (osgi.nl)
old=""
[ -f configuration/config.ini ] && old=$(grep -v -E '^(osgi\.framework|osgi\.bundles|eclipse\.application|osgi\.bundles\.defaultStartLevel)=' configuration/config.ini || true)
{
	echo "osgi.framework=file\\:plugins/$framework"
	echo "osgi.bundles=$bundles"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=com.norlelix.ui.workbench.application"
	if [ -n "$old" ]; then echo "$old"; fi
} > configuration/config.ini
