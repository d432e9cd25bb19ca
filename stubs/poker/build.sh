#!/bin/bash
# Builds the stand-in poker library as <installation folder>/ImagingServices\3.1.11.0/poker.dll.
# Usage: build.sh <installation folder>
set -euo pipefail
dir="$1/ImagingServices\\3.1.11.0"
mkdir -p "$dir"
gcc -shared -fPIC -o "$dir/poker.dll" "$(dirname "$0")/poker.c"
