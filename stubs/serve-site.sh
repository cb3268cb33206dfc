#!/usr/bin/env bash
# Stand-in for the update web site (see README.md): first zips the project's HTML templates
# (html/) into site/html.zip, then serves site/ over HTTP on 127.0.0.1, port $SITE_PORT
# (default 8765), with python3's http.server, which answers HEAD with Last-Modified.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
(cd "$here/.." && rm -f "$here/site/html.zip" && jar cfM "$here/site/html.zip" html)
exec python3 -m http.server "${SITE_PORT:-8765}" --bind 127.0.0.1 --directory "$here/site"
