package com.zalsario.iris.algorithm;

import com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm;

/**
 * Holds one shared IrisAlgorithm for the whole process.
 */
public class IrisAlgorithmProvider {
    private static volatile IrisAlgorithm instance;

    public static IrisAlgorithm getInstance() {
        // Double-checked locking: volatile lets other threads see a fully constructed
        // atirac.IrisAlgorithm without taking the lock.
        if (instance == null) {
            synchronized (IrisAlgorithmProvider.class) {
                if (instance == null) {
                    instance = new com.zalsario.iris.algorithm.atirac.IrisAlgorithm();
                }
            }
        }
        return instance;
    }
}
