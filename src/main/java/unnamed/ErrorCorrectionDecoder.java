/*
 * Corrects a received codeword in place using the arithmetic of GaloisField.DEFAULT. decode
 * computes the syndromes and returns 0 early when every one is zero. Otherwise it runs the
 * extended Euclidean algorithm on x^twoS and the syndrome polynomial to get the error locator
 * sigma and the evaluator omega. A Chien search finds the roots of sigma, Forney's formula turns
 * them into magnitudes, and each magnitude is subtracted at its position. Any step that cannot
 * produce a consistent answer throws LightweightException2.
 */
package unnamed;

/**
 * Reed-Solomon style error correction over a modular Galois field.
 */
public final class ErrorCorrectionDecoder {
  public final GaloisField field = GaloisField.DEFAULT;

  /**
   * Corrects errors using the Euclidean algorithm and Forney's formula.
   *
   * @param received received values (will be modified in place!)
   * @param twoS     number of error-correction symbols
   * @return number of errors corrected
   */
  public int decode(int[] received, int twoS, int[] erasuresPositions) throws LightweightException2 {
    GaloisPolynomial poly = new GaloisPolynomial(field, received);

    // 1. Compute syndromes: S_i = r(α^i)
    int[] syndromes = new int[twoS];
    boolean noError = true;
    // Index twoS - i stores r(α^twoS) first and r(α^1) last, so for twoS = 4 indexes 0..3 hold i =
    // 4, 3, 2, 1.
    for (int i = twoS; i > 0; i--) {
      int eval = poly.evaluateAt(field.exp(i));
      syndromes[twoS - i] = eval;
      if (eval != 0) noError = false;
    }
    if (noError) return 0;
    // 2. Init erasure locator polynomial
    GaloisPolynomial erasureLocator = field.getOne();
    if (erasuresPositions != null) {
        for (int j : erasuresPositions) {
            int coef = field.exp((received.length - 1 - j));
            erasureLocator = erasureLocator.multiply(new GaloisPolynomial(field, new int[]{field.subtract(0, coef), 1}));
        }
    }

      // 3. Compute Omega and Lambda using Euclidean Algorithm
    GaloisPolynomial syndromePolynomial = new GaloisPolynomial(field, syndromes);
    // The Euclidean loop stops once the remainder's degree falls below twoS / 2; what remains is
    // omega.
    GaloisPolynomial xtPolynomial = field.buildMonomial(twoS, 1); // x^twoS
    GaloisPolynomial[] sigmaOmega = runEuclideanAlgorithm(xtPolynomial, syndromePolynomial, twoS);
    GaloisPolynomial sigma = sigmaOmega[0];
    GaloisPolynomial omega = sigmaOmega[1];

    // 4. Find error locations using Chien search
    int[] errorLocations = findErrorLocations(sigma);

    // 5. Compute error magnitudes using Forney algorithm
    int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);

    // 6. Correct errors
    for (int i = 0; i < errorLocations.length; i++) {
      // Array index 0 holds the highest power, so a location α^k maps to index length-1-k. For
      // length 10 and log 2 that is index 7. A log at or beyond the length gives a negative index,
      // and the decode fails.
      int position = received.length - 1 - field.log(errorLocations[i]);
      if (position < 0) throw LightweightException2.getInstance();

      received[position] = field.subtract(received[position], errorMagnitudes[i]);
    }

    // This equals sigma's degree, because findErrorLocations throws when it finds a different
    // number of roots.
    return errorLocations.length;
  }

    /**
     * Runs a brute-force Chien search: sigma is evaluated at every nonzero element 1..size-1, and
     * the inverse of each root is recorded as an error location. The search stops after
     * degree-many roots. Finding fewer means sigma has no full set of distinct roots in the field,
     * so the decode throws.
     */
    public final int[] findErrorLocations(GaloisPolynomial sigma) throws LightweightException2 {
        int numErrors = sigma.getDegree();
        int[] result = new int[numErrors];
        int errorCount = 0;

        for (int i = 1; i < field.getSize() && errorCount < numErrors; i++) {
            if (sigma.evaluateAt(i) == 0) {
                result[errorCount++] = field.inverse(i);
            }
        }

        if (errorCount != numErrors) {
            throw LightweightException2.getInstance();
        }

        return result;
    }



  public final int[] findErrorMagnitudes(GaloisPolynomial omega, GaloisPolynomial sigma, int[] errorLocations) {
    // Compute derivative of sigma
    int degree = sigma.getDegree();
    // Holds the formal derivative with the highest power first: the x^(i-1) coefficient is i·σ_i,
    // stored at index degree-i. For degree 2, index 0 holds 2·σ2 and index 1 holds σ1.
    int[] sigmaDerivative = new int[degree];
    for (int i = 1; i <= degree; i++) {
      sigmaDerivative[degree - i] = field.multiply(i, sigma.getCoefficient(i));
    }
    GaloisPolynomial sigmaPrime = new GaloisPolynomial(field, sigmaDerivative);

    int errorCount = errorLocations.length;
    int[] errorMagnitudes = new int[errorCount];
    for (int i = 0; i < errorCount; i++) {
      int xInverse = field.inverse(errorLocations[i]);
      // Forney's formula gives the magnitude -omega(X⁻¹) / sigma'(X⁻¹) for each location X.
      int numerator = field.subtract(0, omega.evaluateAt(xInverse));
      int denominator = field.inverse(sigmaPrime.evaluateAt(xInverse));
      errorMagnitudes[i] = field.multiply(numerator, denominator);
    }
    return errorMagnitudes;
  }

 /**
  * @return [sigma, omega]
  */
  public final GaloisPolynomial[] runEuclideanAlgorithm(GaloisPolynomial a, GaloisPolynomial b, int R) throws LightweightException2 {
    if (a.getDegree() < b.getDegree()) {
      GaloisPolynomial temp = a;
      a = b;
      b = temp;
    }

    GaloisPolynomial rLast = a;
    GaloisPolynomial r = b;
    GaloisPolynomial tLast = field.getZero();
    GaloisPolynomial t = field.getOne();

    // Integer division, so R = 5 keeps looping while the remainder's degree is at least 2.
    while (r.getDegree() >= R / 2) {
      GaloisPolynomial rLastLast = rLast;
      GaloisPolynomial tLastLast = tLast;
      rLast = r;
      tLast = t;

      // Dividing by a zero remainder is impossible, so the decode fails here.
      if (rLast.isZero()) {
        throw LightweightException2.getInstance();
      }

      r = rLastLast;
      GaloisPolynomial q = field.getZero();
      int leadingTerm = rLast.getCoefficient(rLast.getDegree());
      int dltInverse = field.inverse(leadingTerm);

      // Long division of rLastLast by rLast. The isZero check ends it as soon as r vanishes,
      // whatever degree the zero polynomial reports.
      while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
        int degreeDiff = r.getDegree() - rLast.getDegree();
        int scale = field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
        q = q.add(field.buildMonomial(degreeDiff, scale));
        r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
      }

      // Computes tLastLast - q·tLast, the next coefficient in the recurrence.
      t = q.multiply(tLast).subtract(tLastLast).negative();
    }

    int sigmaTildeAtZero = t.getCoefficient(0);
    // A zero constant term cannot be scaled to 1, so there is no valid locator.
    if (sigmaTildeAtZero == 0) {
      throw LightweightException2.getInstance();
    }

    int inverse = field.inverse(sigmaTildeAtZero);
    return new GaloisPolynomial[]{t.multiplyByScalar(inverse), r.multiplyByScalar(inverse)};
  }

}
