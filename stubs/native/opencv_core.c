// Stand-in for libopencv_core, one of the iris recognition libraries that com.zalsario.irisrec loads.
// Empty: the JNI functions of irisrec are in jni_iris_ckrect.c.
