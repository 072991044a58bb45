/*
 * Registers a characteristic value service bean that implements the interface and adds no methods.
 */
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;

import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecValueServiceImpl implements CharacteristicSpecValueService {
}
