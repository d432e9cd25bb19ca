/*
 * Stand-in for the poker service's native library, which can't be had.
 * There is nothing in it; it is built only so System.load has a library to load.
 */
