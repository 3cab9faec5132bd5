package com.alvitia.wonderunse.market;

/*
 * 포인트 상품 결제 화면 (마켓 1). 결제 흐름은 IAPPopup2 와 같다.
 */
public class IAPPopup extends IAPPopup2 {
}
