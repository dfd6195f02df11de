/* Stand-in for the Unity player's native library libmain.so: it only has to load. */
