// Stand-in for the outside org.jfrog.access library.
package org.jfrog.access.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A JWT access token signed RS256, with the scope in the "scp" claim.
 */
public class JwtAccessTokenImpl implements JwtAccessToken {

    private final DecodedJWT jwt;

    private JwtAccessTokenImpl(DecodedJWT jwt) {
        this.jwt = jwt;
    }

    /**
     * @throws IllegalArgumentException when the value is not a JWT.
     */
    @Nonnull
    public static JwtAccessToken parseTokenValue(String tokenValue) {
        try {
            return new JwtAccessTokenImpl(JWT.decode(tokenValue));
        } catch (JWTDecodeException e) {
            throw new IllegalArgumentException("Not a JWT access token: " + e.getMessage(), e);
        }
    }

    @Override
    @Nonnull
    public String getTokenValue() {
        return jwt.getToken();
    }

    @Override
    public String getTokenId() {
        return jwt.getId();
    }

    @Override
    public String getSubject() {
        return jwt.getSubject();
    }

    @Override
    public String getScope() {
        return jwt.getClaim("scp").asString();
    }

    @Override
    @Nullable
    public String getAudience() {
        List<String> audience = jwt.getAudience();
        return audience == null || audience.isEmpty() ? null : audience.get(0);
    }

    @Override
    public boolean isExpired() {
        Date expiresAt = jwt.getExpiresAt();
        return expiresAt != null && !expiresAt.after(new Date());
    }

    @Override
    public boolean verifySignature(@Nonnull PublicKey publicKey) {
        try {
            Algorithm.RSA256((RSAPublicKey) publicKey, null).verify(jwt);
            return true;
        } catch (SignatureVerificationException e) {
            return false;
        }
    }
}
