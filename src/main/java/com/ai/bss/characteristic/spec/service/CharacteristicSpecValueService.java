/*
 * Declares the characteristic value service contract, which holds no methods.
 */
package com.ai.bss.characteristic.spec.service;

public interface CharacteristicSpecValueService {
}
