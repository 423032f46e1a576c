#!/bin/bash
# Runs the in-framework tests: the runnable order desk plus the test bundle, whose application starts a shop
# server on a copy of the shop folder, runs the workbench and the JUnit tests, and exits with their outcome.
# usage: run-tests.sh <runnable folder> <test bundle jar> <work folder> <stubs folder>
set -e
desk=$(cd "$1" && pwd)
work=$3
rm -rf "$work"
mkdir -p "$work/configuration" "$work/home"
work=$(cd "$work" && pwd)
sed -e "s#^osgi.bundles=.*#&,reference\\\\:file\\\\:$2#" \
	-e "s#^eclipse.application=.*#eclipse.application=com.norlelix.ui.test.application#" \
	"$desk/configuration/config.ini" > "$work/configuration/config.ini"
# the runnable folder's own configuration (a cache of an earlier start) must not be read
echo "osgi.configuration.cascaded=false" >> "$work/configuration/config.ini"
exec java -Duser.home="$work/home" -Dorderdesk.test.stubs="$(cd "$4" && pwd)" -jar "$desk/launcher.jar" \
	-install "$desk" -configuration "$work/configuration" -clean -consoleLog -data "$work/workspace"
