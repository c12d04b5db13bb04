/*
 * Static crypto helpers: RSA signing from decimal key numbers, single-key DES in ECB mode, SM2 key
 * generation and signing on one shared curve, and MD5 as hex. Keys and outputs pass through
 * StringTool as hex. Every method passes provider and key errors on to the caller as exceptions.
 */
package com.aldatra.mobilesdk.commonlib;

import android.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密工具类
 */
public class EncryptTool {

    public static class RSA {
        /**
         * SHA1withRSA 签名, 私钥由十进制的 modulus 与私钥 exponent 给出, 返回 Base64 文本
         */
        public static String signWithPrivateKey(String content, String modulus, String exponent) throws Exception {
            // Both strings are parsed as base-10 BigIntegers, so a key given in hex or Base64
            // fails here with NumberFormatException.
            RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line, with no trailing newline.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        }
    }

    public static class DES {
        public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        }

        public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        }

        /**
         * Each call builds a new Cipher, so calls share no state. DESKeySpec reads the first 8 key
         * bytes and throws if there are fewer. PKCS5 pads up to the next multiple of 8: 13 bytes
         * encrypt to 16, and 16 bytes encrypt to 24.
         */
        private static Cipher cipher(int mode, byte[] key) throws Exception {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return cipher;
        }
    }

    /**
     * 国密SM2 (曲线 sm2p256v1), 签名为 r||s 共64字节
     */
    public static class SM2 {
        private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
        private static final ECDomainParameters DOMAIN =
                new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

        public static class SM2Key {
            private final String pubKey;
            private final String priKey;

            SM2Key(String pubKey, String priKey) {
                this.pubKey = pubKey;
                this.priKey = priKey;
            }

            public String getPubKey() {
                return pubKey;
            }

            public String getPriKey() {
                return priKey;
            }
        }

        /**
         * @param compressed 公钥是否使用压缩格式
         */
        public static SM2Key generateKeyPair(boolean compressed) {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            // The compressed encoding is 33 bytes (a prefix byte plus x) and the uncompressed one
            // is 65 bytes (prefix, x and y), so the hex public key is 66 or 130 characters long.
            byte[] pub = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(compressed);
            // Left-pads d to exactly 32 bytes, so the hex private key is always 64 characters
            // long, even when d starts with zero bytes.
            byte[] pri = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
            return new SM2Key(StringTool.bytesToHexString(pub), StringTool.bytesToHexString(pri));
        }

        public static byte[] sign(byte[] priKey, byte[] data) throws Exception {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            // Signum 1 reads the bytes as an unsigned big-endian number, so a key whose first byte
            // is 0x80 or above stays positive.
            ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, priKey), DOMAIN);
            // Each signature uses fresh randomness, so signing the same data twice gives different
            // bytes, and both verify.
            signer.init(true, new ParametersWithRandom(key, new SecureRandom()));
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        }
    }

    public static class MD5 {
        /**
         * @param bit 32 取完整摘要, 16 取中间16位
         */
        public static String md5(String text, int bit) throws Exception {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            String hex = StringTool.bytesToHexString(digest);
            // The hex digest has 32 characters. Bit 16 keeps characters 8 to 23, which are digest
            // bytes 4 to 11; any other bit value returns all 32 characters.
            return bit == 16 ? hex.substring(8, 24) : hex;
        }
    }
}
