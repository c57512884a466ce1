/*
 * Stand-in for the crash-report library that AppActivity loads, which is not part of this
 * project. It reports nothing, so it is empty.
 */
