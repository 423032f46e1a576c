#!/bin/bash
# Starts the order desk. JVM options (for example -Dorderdesk.server=http://localhost:3000) go in ORDERDESK_VMARGS;
# the workspace is ORDERDESK_DATA (default ~/.orderdesk/workspace); other arguments go to the workbench.
dir=$(cd "$(dirname "$0")" && pwd)
# the extension registry cache survives -clean: drop it so an edited plugin.xml is read again; the window always
# opens on the login view, so no layout of an earlier session is restored
rm -rf "$dir"/configuration/org.eclipse.*
exec java $ORDERDESK_VMARGS -jar "$dir/launcher.jar" -install "$dir" -configuration "$dir/configuration" \
	-clean -clearPersistedState -consoleLog -data "${ORDERDESK_DATA:-$HOME/.orderdesk/workspace}" "$@"
