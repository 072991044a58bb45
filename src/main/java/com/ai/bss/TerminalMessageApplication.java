package com.ai.bss;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * Starts the terminal message spec service; caching backs the service's @Cacheable lookups.
 */
@SpringBootApplication
@EnableCaching
public class TerminalMessageApplication {

    public static void main(String[] args) {
        SpringApplication.run(TerminalMessageApplication.class, args);
    }
}
