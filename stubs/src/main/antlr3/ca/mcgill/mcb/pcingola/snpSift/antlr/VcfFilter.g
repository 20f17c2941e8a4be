// Stand-in written for this project: grammar of the VCF filter expressions, replacing the
// variant library's filter language (antlr3-maven-plugin generates VcfFilterLexer/VcfFilterParser).
//
// Examples: EFF[*].IMPACT = 'HIGH'   QUAL >= 30 & DP > 10   !(CHROM = "chrX") | GENE =~ '^BRCA'
// A comparison is a field, an operator and a string ('..' or "..") or a number. Fields are CHROM,
// POS, ID, REF, ALT, QUAL, FILTER, any INFO key, and EFF[n].NAME / EFF[*].NAME. '&' binds tighter
// than '|'. Any syntax error throws (no recovery), from the lexer and from the parser.
grammar VcfFilter;

options {
	output = AST;
	ASTLabelType = CommonTree;
}

tokens {
	FIELD;
}

@header {
package ca.mcgill.mcb.pcingola.snpSift.antlr;
}

@lexer::header {
package ca.mcgill.mcb.pcingola.snpSift.antlr;
}

@members {
	@Override
	public void reportError(RecognitionException e) {
		throw new IllegalArgumentException(getErrorHeader(e) + " " + getErrorMessage(e, getTokenNames()), e);
	}

	@Override
	protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
		throw new MismatchedTokenException(ttype, input);
	}

	@Override
	public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
		throw e;
	}
}

@lexer::members {
	@Override
	public void reportError(RecognitionException e) {
		throw new IllegalArgumentException(getErrorHeader(e) + " " + getErrorMessage(e, getTokenNames()), e);
	}
}

@rulecatch {
	catch (RecognitionException e) {
		throw e;
	}
}

// The whole input must be one expression.
main	: expr EOF! ;

expr	: andExpr (OR^ andExpr)* ;

andExpr	: unary (AND^ unary)* ;

unary	: NOT^ unary
	| atom
	;

atom	: LPAREN! expr RPAREN!
	| compare
	;

compare	: field (EQ | NE | LT | LE | GT | GE | MATCH)^ value ;

// Tree: ^(FIELD name) or ^(FIELD name index subName), e.g. ^(FIELD EFF * IMPACT).
field	: name=ID (LBRACKET index RBRACKET DOT sub=ID)? -> ^(FIELD $name index? $sub?) ;

index	: NUMBER | STAR ;

value	: STRING | NUMBER ;

AND	: '&' ;
OR	: '|' ;
NOT	: '!' ;
EQ	: '=' ;
NE	: '!=' ;
LT	: '<' ;
LE	: '<=' ;
GT	: '>' ;
GE	: '>=' ;
MATCH	: '=~' ;
LPAREN	: '(' ;
RPAREN	: ')' ;
LBRACKET	: '[' ;
RBRACKET	: ']' ;
DOT	: '.' ;
STAR	: '*' ;

NUMBER	: '-'? DIGIT+ ('.' DIGIT+)? (('e' | 'E') ('+' | '-')? DIGIT+)? ;

ID	: (LETTER | '_') (LETTER | DIGIT | '_' | '.')* ;

STRING	: '\'' (~'\'')* '\''
	| '"' (~'"')* '"'
	;

WS	: (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;

fragment DIGIT	: '0'..'9' ;

fragment LETTER	: 'a'..'z' | 'A'..'Z' ;
