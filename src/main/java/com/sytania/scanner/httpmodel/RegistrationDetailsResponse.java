package com.sytania.scanner.httpmodel;

import org.simpleframework.xml.Root;

@Root
public class RegistrationDetailsResponse {

    @org.simpleframework.xml.Element(name = "registration")
    public Registration mRegistration;

}
