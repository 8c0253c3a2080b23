#!/bin/sh
mkdir -p server/plugins && cp target/FentaLin-1.0.jar server/plugins/ || exit 1
cd server && exec java -cp ~/.m2/repository/com/github/azbh111/craftbukkit-1.8.8/R/craftbukkit-1.8.8-R.jar org.bukkit.craftbukkit.Main "$@"
