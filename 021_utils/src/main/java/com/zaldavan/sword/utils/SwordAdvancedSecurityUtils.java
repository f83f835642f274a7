package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordSecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 框架高级安全特性工具类集，通过本类可以实现对数据的签名、签名校验以及加密与解密。
 */
public class SwordAdvancedSecurityUtils {

    /** DSA算法名 */
    public static final String DSA_ALGORITHM = "DSA";

    /** 生产密钥对使用的公钥名 */
    public static final String DSA_PUBLIC_KEY = "DSAPublicKey";

    /** 生产密钥对使用的私钥名 */
    public static final String DSA_PRIVATE_KEY = "DSAPrivateKey";

    /** RSA算法名 */
    public static final String RSA_ALGORITHM = "RSA";

    /** 生产密钥对使用的公钥名 */
    public static final String RSA_PUBLIC_KEY = "RSAPublicKey";

    /** 生产密钥对使用的私钥名 */
    public static final String RSA_PRIVATE_KEY = "RSAPrivateKey";

    /**
     * 根据给定的密钥对算法初始化并生成密钥对
     * 
     * @param algorithm
     *            密钥对生产算法
     * @param publicKeyName
     *            公钥名，获取生成的key时使用
     * @param privateKeyName
     *            私钥名，获取生成的key时使用
     * @param seed
     *            随机种子的内容
     * @return 生成的密钥对
     */
    public static Map<String, Key> initPairKey(String algorithm,
            String publicKeyName, String privateKeyName, byte[] seed)
            throws SwordBaseCheckedException {
        // 实例化密钥对生成器
        KeyPairGenerator keygen;
        try {
            keygen = KeyPairGenerator.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new SwordBaseCheckedException(
                    "UT-08001:创建密钥生成器实例时发生错误", e);
        }

        // 初始化密钥生成器
        SecureRandom secureRandom = new SecureRandom();

        // With a seed, the generator is built from the Base64-decoded seed and then also gets the
        // raw seed bytes via setSeed. The same seed does not by itself make the key pair
        // repeatable, because the default SecureRandom may mix in its own entropy.
        if (seed != null) {
            secureRandom = new SecureRandom(SwordSecurityUtils.decodeBase64(seed));
        } else {
            secureRandom = new SecureRandom();
        }

        if (seed != null) {
            secureRandom.setSeed(seed);
        }

        // The key size is fixed at 2048 bits for every algorithm passed in.
        keygen.initialize(2048, secureRandom);

        // 生产密钥对
        KeyPair keys = keygen.genKeyPair();

        // 获取公钥
        PublicKey publicKey = keys.getPublic();

        // 获取私钥
        PrivateKey privateKey = keys.getPrivate();

        // 封装到map中返回
        Map<String, Key> map = new HashMap<String, Key>(2);

        // If publicKeyName equals privateKeyName, the private key overwrites the public key and
        // the map holds a single entry.
        map.put(publicKeyName, publicKey);

        map.put(privateKeyName, privateKey);

        return map;
    }

    /**
     * 获取Base64编码后的私钥二进制流。获取的私钥均是按PKCS#8格式的私钥。
     * 
     * @param privateKeyName
     *            获取生成的key时使用的私钥名
     * @param keyMap
     *            密钥对集合
     * @return Base64编码后的私钥
     * @throws SwordBaseCheckedException
     *             编码私钥二进制流时发生异常
     */
    public static byte[] getPrivateKey(String privateKeyName,
            Map<String, Key> keyMap) throws SwordBaseCheckedException {
        // A missing name gives a NullPointerException here, not a SwordBaseCheckedException. The
        // result is the Base64 text of the PKCS#8 bytes, converted with the platform default
        // charset.
        return SwordSecurityUtils.encodeBase64(keyMap.get(privateKeyName)
                .getEncoded()).getBytes();
    }

    /**
     * 生成Base64编码后的公钥二进制流. 获取的公钥均是按X509格式编码的公钥
     * 
     * @param publicKeyName
     *            获取生成的key时使用的公钥名
     * @param keyMap
     *            密钥对集合
     * @return Base64编码后的公钥
     * @throws SwordBaseCheckedException
     *             生成并编码公钥二进制流时发生异常
     */
    public static byte[] getPublicKey(String publicKeyName,
            Map<String, Key> keyMap) throws SwordBaseCheckedException {
        // The result is the Base64 text of the X509 bytes. It is meant to be fed back into
        // generatePublicKey, which decodes the Base64 first.
        return SwordSecurityUtils.encodeBase64(keyMap.get(publicKeyName)
                .getEncoded()).getBytes();
    }

    /**
     * 根据X509格式的二进制流生成公钥
     * 
     * @param algorithm
     *            密钥对生产算法
     * @param publicKey
     *            Base64编码后的X509编码的公钥
     * @return 生成的公钥
     * @throws SwordBaseCheckedException
     *             生成公钥时发生异常
     */
    public static PublicKey generatePublicKey(String algorithm,
            byte[] publicKey) throws SwordBaseCheckedException {

        // The input must be Base64 text, not raw DER. Raw key bytes would be decoded again and
        // give an invalid spec.
        byte[] keyBytes = SwordSecurityUtils.decodeBase64(publicKey);

        // 构建上述生产公钥用的密钥规格
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        // 生产密钥工厂实例
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new SwordBaseCheckedException(
                    "UT-08001:生成密钥工厂实例时发生错误", e);
        }

        PublicKey pubKey;

        try {
            pubKey = keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException e) {
            throw new SwordBaseCheckedException("UT-08002:生成" + algorithm
                    + "公钥时发生错误", e);
        }

        return pubKey;
    }

    /**
     * 根据PKCS#8格式的二进制流生成私钥
     * 
     * @param algorithm
     *            密钥对生产算法
     * @param privateKey
     *            Base64编码后的PKCS#8私钥二进制流
     * @return 生成的私钥
     * @throws SwordBaseCheckedException
     *             生成私钥时发生异常
     */
    public static PrivateKey generatePrivateKey(String algorithm,
            byte[] privateKey) throws SwordBaseCheckedException {
        // The input must be Base64 text, such as the output of getPrivateKey.
        byte[] keyBytes = SwordSecurityUtils.decodeBase64(privateKey);

        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new SwordBaseCheckedException(
                    "UT-08001:生成密钥工厂实例时发生错误", e);
        }

        PrivateKey priKey;

        try {
            priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (InvalidKeySpecException e) {
            throw new SwordBaseCheckedException("UT-08003:生成" + algorithm
                    + "私钥时发生错误", e);
        }

        return priKey;
    }

    /**
     * 用私钥对信息生成Base64编码后的数字签名
     * 
     * @param algorithm
     *            密钥对生产算法
     * @param data
     *            生成签名的目标数据
     * @param privateKey
     *            使用的私钥
     * @return 签名数据
     * @throws SwordBaseCheckedException
     *             生成签名时发生异常
     */
    public static byte[] signByPrivateKey(String algorithm, byte[] data,
            byte[] privateKey) throws SwordBaseCheckedException {

        PrivateKey priKey = generatePrivateKey(algorithm, privateKey);

        try {
            // The algorithm string is passed straight to the Bouncy Castle provider, so a bare
            // "DSA" or "RSA" relies on that provider's default digest for the name. A new provider
            // instance is created on each call.
            Signature signature = Signature.getInstance(algorithm,
                    new BouncyCastleProvider());

            signature.initSign(priKey);
            signature.update(data);

            // The signature is returned Base64-encoded, and verifyByPublicKey decodes it again, so
            // the two calls must be used as a pair.
            return SwordSecurityUtils.encodeBase64(signature.sign()).getBytes();
        } catch (Exception e) {
            throw new SwordBaseCheckedException(
                    "UT-08004:使用私钥生成数据签名时发生错误", e);
        }
    }

    /**
     * 校验数字签名
     * 
     * @param algorithm
     *            密钥对生产算法
     * @param data
     *            与签名相关的数据
     * @param publicKey
     *            用于验证签名的公钥
     * @param sign
     *            签名
     * @return 验证结果
     * @throws SwordBaseCheckedException
     *             验证时发生异常
     */
    public static boolean verifyByPublicKey(String algorithm, byte[] data,
            byte[] publicKey, byte[] sign) throws SwordBaseCheckedException {

        PublicKey pubKey = generatePublicKey(algorithm, publicKey);

        try {
            Signature signature = Signature.getInstance(algorithm,
                    new BouncyCastleProvider());

            signature.initVerify(pubKey);
            signature.update(data);

            // A mismatched signature returns false. Only malformed input or an initialization
            // error throws.
            return signature.verify(SwordSecurityUtils.decodeBase64(sign));
        } catch (Exception e) {
            throw new SwordBaseCheckedException(
                    "UT-08005:使用公钥验证数据签名时发生错误", e);
        }
    }

    /**
     * 使用算法的X509公钥，将输入流中的数据加密到输出流中
     * @param algorithm 加密数据用的密码算法
     * @param publicKey 算法的Base64编码过的X509公钥
     * @param ins 输入流
     * @param out 输出流
     * @param autoClose 方法执行完毕后是否自动关闭输入、输出流
     * @throws SwordBaseCheckedException 加密发生异常
     */
    public static void encrypt(String algorithm, byte[] publicKey, InputStream ins,
            OutputStream out, boolean autoClose) throws SwordBaseCheckedException {
        try {
            // With a bare "RSA" name the provider chooses the mode and padding. A single RSA block
            // carries at most the cipher's block size in bytes, so the input is read in whole blocks,
            // as decrypt reads its input, and each is encrypted into one block of the key's length.
            Cipher cipher = Cipher.getInstance(algorithm, new BouncyCastleProvider());

            // 使用公钥加密
            cipher.init(Cipher.ENCRYPT_MODE, generatePublicKey(algorithm, publicKey));

            byte[] buf = new byte[cipher.getBlockSize()];
            int len = -1;

            while ((len = ins.readNBytes(buf, 0, buf.length)) > 0) {
                out.write(cipher.doFinal(buf, 0, len));
            }

            out.flush();
        } catch (NoSuchAlgorithmException e) {
            throw new SwordBaseCheckedException("UT-08001:生成密钥工厂实例时发生错误", e);
        } catch (NoSuchPaddingException e) {
            throw new SwordBaseCheckedException("UT-08001:生成密钥工厂实例时发生错误", e);
        } catch (InvalidKeyException e) {
            throw new SwordBaseCheckedException("UT-08006:初始化流加密器时发生错误", e);
        } catch (IOException | IllegalBlockSizeException | BadPaddingException e) {
            throw new SwordBaseCheckedException("UT-08007:操作加密数据流时发生错误", e);
        } finally {
            // With autoClose false, neither stream is closed here; the caller owns both.
            if (autoClose) {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // An exception thrown from this finally block replaces any exception already
                    // thrown from the try block.
                    throw new SwordBaseCheckedException("UT-08008:关闭输出流时发生错误", e);
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            throw new SwordBaseCheckedException("UT-08009:关闭输入流时发生错误", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 加密数据
     * 
     * @param algorithm 加密数据用的密码算法
     * @param publicKey 算法的Base64编码过的X509公钥
     * @param data 要加密的数据
     * @return 加密后的数据
     * @throws SwordBaseCheckedException 加密时发生异常
     */
    public static byte[] encrypt(String algorithm, byte[] publicKey, byte[] data)
            throws SwordBaseCheckedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Closing the in-memory streams with autoClose frees nothing.
        encrypt(algorithm, publicKey, new ByteArrayInputStream(data), baos,
                true);

        return baos.toByteArray();
    }

    /**
     * 使用算法的PKCS#8私钥，将输入流中的数据解密到输出流中
     * @param algorithm 加密数据用的密码算法
     * @param privateKey 算法的Base64编码过的PKCS#8私钥
     * @param ins 输入流
     * @param out 输出流
     * @param autoClose 方法执行完毕后是否自动关闭输入、输出流
     * @throws SwordBaseCheckedException 解密发生异常
     */
    public static void decrypt(String algorithm, byte[] privateKey, InputStream ins,
            OutputStream out, boolean autoClose) throws SwordBaseCheckedException {
        try {
            Cipher cipher = Cipher.getInstance(algorithm, new BouncyCastleProvider());

            // 使用私钥解密
            cipher.init(Cipher.DECRYPT_MODE, generatePrivateKey(algorithm, privateKey));

            // The data is read as whole blocks of the key's length, as encrypt writes them, and
            // each is decrypted on its own; a block that fails to decrypt throws.
            byte[] buf = new byte[cipher.getBlockSize()];
            int len = -1;

            while ((len = ins.readNBytes(buf, 0, buf.length)) > 0) {
                out.write(cipher.doFinal(buf, 0, len));
            }

            out.flush();
        } catch (NoSuchAlgorithmException e) {
            throw new SwordBaseCheckedException("UT-08001:生成密钥工厂实例时发生错误", e);
        } catch (NoSuchPaddingException e) {
            throw new SwordBaseCheckedException("UT-08001:生成密钥工厂实例时发生错误", e);
        } catch (InvalidKeyException e) {
            throw new SwordBaseCheckedException("UT-08006:初始化流加密器时发生错误", e);
        } catch (IOException | IllegalBlockSizeException | BadPaddingException e) {
            throw new SwordBaseCheckedException("UT-08007:操作解密数据流时发生错误", e);
        } finally {
            // Here out is closed directly, because there is no wrapping stream on the output side.
            if (autoClose) {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    throw new SwordBaseCheckedException("UT-08008:关闭输出流时发生错误", e);
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            throw new SwordBaseCheckedException("UT-08009:关闭输入流时发生错误", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 解密数据
     * 
     * @param algorithm 加密数据用的密码算法
     * @param privateKey 算法的Base64编码过的PKCS#8私钥
     * @param data 要解密的数据
     * @return 解密后的数据
     * @throws SwordBaseCheckedException 解密时发生异常
     */
    public static byte[] decrypt(String algorithm, byte[] privateKey, byte[] data)
            throws SwordBaseCheckedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Closing a ByteArrayOutputStream has no effect, so passing false loses nothing on the
        // output side.
        decrypt(algorithm, privateKey, new ByteArrayInputStream(data), baos,
                false);

        return baos.toByteArray();
    }

    /**
     * DSA数字签名Demo
     * 
     * @param args 启动参数
     * @throws Exception 执行时出现的异常
     */
    @Deprecated
    public static void DSADemo(String[] args) throws Exception {
        String inputStr = UUID.randomUUID().toString();

        byte[] data = inputStr.getBytes();

        // A fixed seed is passed here, while the sign call below hashes the data with the
        // provider's default digest for "DSA".
        Map<String, Key> keyMap = initPairKey(DSA_ALGORITHM, DSA_PUBLIC_KEY,
                DSA_PRIVATE_KEY, "0ffaa2734eb787b6d167b035007338a4".getBytes());

        // 获得公钥
        byte[] publicKey = getPublicKey(DSA_PUBLIC_KEY,
                keyMap);

        // 获得私钥
        byte[] privateKey = getPrivateKey(DSA_PRIVATE_KEY,
                keyMap);

        System.out.println("字符串:\r" + inputStr);
        System.out.println("公钥:\r" + new String(publicKey));
        System.out.println("私钥:\r" + new String(privateKey));

        byte[] sign = signByPrivateKey(DSA_ALGORITHM, data, privateKey);
        // sign is already Base64 text, so this prints it Base64-encoded a second time.
        System.out.println("签名:\r" + SwordSecurityUtils.encodeBase64(sign));

        boolean status = verifyByPublicKey(DSA_ALGORITHM, data, publicKey, sign);
        System.out.println("状态:\r" + status);
    }

    /**
     * RSA非对称加密Demo
     * 
     * @param args 启动参数
     * @throws Exception 执行时出现的异常
     */
    @Deprecated
    public static void RSADemo(String[] args) throws Exception {
        String inputStr = UUID.randomUUID().toString();

        byte[] data = inputStr.getBytes();

        Map<String, Key> keyMap = initPairKey(RSA_ALGORITHM, RSA_PUBLIC_KEY,
                RSA_PRIVATE_KEY, "0ffaa2734eb787b6d167b035007338a4".getBytes());

        // 获得公钥
        byte[] publicKey = getPublicKey(RSA_PUBLIC_KEY,
                keyMap);

        // 获得私钥
        byte[] privateKey = getPrivateKey(RSA_PRIVATE_KEY,
                keyMap);

        System.out.println("字符串:\r" + inputStr);
        System.out.println("公钥:\r" + new String(publicKey));
        System.out.println("私钥:\r" + new String(privateKey));

        byte[] sign = signByPrivateKey(RSA_ALGORITHM, data, privateKey);
        System.out.println("签名:\r" + SwordSecurityUtils.encodeBase64(sign));

        boolean status = verifyByPublicKey(RSA_ALGORITHM, data, publicKey, sign);
        System.out.println("状态:\r" + status);
        
        // Files are read and written under fixed paths. autoClose is true, so both file streams
        // are closed by the call.
        encrypt(RSA_ALGORITHM, publicKey, new FileInputStream("d:/Main.java"),
                new FileOutputStream("d:/Main.java.d"), true);
        decrypt(RSA_ALGORITHM, privateKey,
                new FileInputStream("d:/Main.java.d"),
                new FileOutputStream("d:/Main.java.f"), true);
    }
}
