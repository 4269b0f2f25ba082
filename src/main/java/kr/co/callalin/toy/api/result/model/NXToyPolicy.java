package kr.co.callalin.toy.api.result.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A policy the user is asked to agree to, with its terms. isTermsAgree: 0 not asked yet, 1
 * agreed, 2 refused.
 */
public class NXToyPolicy
{
	public int code;
	public List<NXToyTerm> terms = new ArrayList<NXToyTerm>();
	public int isTermsAgree;
}
