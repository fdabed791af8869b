package com.zalsario.iris.algorithm;

import com.zalsario.iris.algorithm.athu200ab.IrisAlgorithm;
import com.zalsario.iris.algorithm.atirac.IrisAlgorithmImpl;

/**
 * Holds one shared IrisAlgorithm for the whole process.
 */
public class IrisAlgorithmProvider {
    private static volatile IrisAlgorithm instance;

    public static IrisAlgorithm getInstance() {
        // Double-checked locking: volatile lets other threads see a fully constructed
        // IrisAlgorithmImpl without taking the lock.
        if (instance == null) {
            synchronized (IrisAlgorithmProvider.class) {
                if (instance == null) {
                    instance = new IrisAlgorithmImpl();
                }
            }
        }
        return instance;
    }
}
