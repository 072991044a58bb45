/*
 * Declares the service contract for characteristic uses, which holds no methods.
 */
package com.ai.bss.business.spec.service;

public interface BusinessSpecCharacteristicUseService {
}
