#!/usr/bin/env bash
# Stand-in for the publishing (rsync) script (see README.md), which OsUtil.publishHtml runs by
# this exact name: it copies $PAPERS_DB_FOLDER/html/ to $PUBLISH_FOLDER (default
# /tmp/papersdb-published), printing a line per file.
if [ -z "${PAPERS_DB_FOLDER:-}" ]; then echo "set PAPERS_DB_FOLDER to the database folder"; exit 1; fi
src="${PAPERS_DB_FOLDER%/}/html"
dst="${PUBLISH_FOLDER:-/tmp/papersdb-published}"
cd "$src" || { echo "no folder $src"; exit 1; }
find . -type f | sort | while read -r f; do
  mkdir -p "$dst/$(dirname "$f")" && cp "$f" "$dst/$f" && echo "sent ${f#./}"
done
echo "published $src to $dst"
