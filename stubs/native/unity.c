/* Stand-in for the Unity engine's native library libunity.so: it only has to load. */
