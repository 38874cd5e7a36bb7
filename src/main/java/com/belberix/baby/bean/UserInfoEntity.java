/*
 * Serializable type that declares no fields or methods.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

public class UserInfoEntity implements Serializable{
}
