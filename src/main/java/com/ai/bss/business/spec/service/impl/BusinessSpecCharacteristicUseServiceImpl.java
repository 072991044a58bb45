/*
 * Registers a characteristic-use service bean that implements the interface but adds no methods.
 */
package com.ai.bss.business.spec.service.impl;

import com.ai.bss.business.spec.service.BusinessSpecCharacteristicUseService;

import org.springframework.stereotype.Service;

@Service
public class BusinessSpecCharacteristicUseServiceImpl implements BusinessSpecCharacteristicUseService {
}
