/*
 * Checks a SHA1withRSA signature over a UTF-8 string, using an RSA public key given as
 * Base64-encoded X.509 bytes. Any bad input is reported as false instead of being thrown.
 */
package com.velriria.sdk.iabutils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付签名验证器
 */
public class SignatureVerifier {
	// 使用 Base64 编码的 RSA 公钥校验签名数据
	public static boolean verifySignature(String signedData,String signature,String publicKey)
	 {
		// Null or empty arguments return false before any decoding is tried.
		if (signedData == null || signature == null || publicKey == null
				|| signedData.isEmpty() || signature.isEmpty() || publicKey.isEmpty()) {
			return false;
		}
		try {
			byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	 }

}
