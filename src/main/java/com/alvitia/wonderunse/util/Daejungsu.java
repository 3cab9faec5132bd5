package com.alvitia.wonderunse.util;

/*
 * 대정수를 괘로 나눈다: 1 상괘(8로 나눈 나머지), 2 중괘(6), 3 하괘(3). 나머지가 0 이면 나눈 수가 된다.
 */
public class Daejungsu {
    private final int[] parts = new int[4];

    public Daejungsu(String number) {
        int n = Integer.parseInt(number);
        int[] divisor = {0, 8, 6, 3};
        parts[0] = n;
        for (int i = 1; i < divisor.length; i++) {
            parts[i] = n % divisor[i] == 0 ? divisor[i] : n % divisor[i];
        }
    }

    public int getDaejungsu(int i) {
        return parts[i];
    }
}
