package com.alvitia.wonderunse.util;

// Base64 와 같은 인코딩을 다른 이름으로 부른다.
public class Base64Encoder extends Base64 {
}
