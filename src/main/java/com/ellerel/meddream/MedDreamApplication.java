package com.ellerel.meddream;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MedDreamApplication {

    public static void main(String[] args) {
        SpringApplication.run(MedDreamApplication.class, args);
    }
}
