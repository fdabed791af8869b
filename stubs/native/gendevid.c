// Stand-in for libgendevid, the device id generator that com.zalsario.License loads first.
// Empty: its JNI functions are in jnigendevid.c.
