package it.paco.receipecost.bean;

/**
 * Bean che associa un codice al testo visualizzato e ad un'informazione aggiuntiva
 * (simbolo, cambio o colore)
 */
public class CodeTextBean {

	/**
	 * valore che viene memorizzato sul db
	 */
	private String code;

	/**
	 * valore che viene visualizzato
	 */
	private String text;

	/**
	 * informazione aggiuntiva, per esempio il cambio di una valuta o il colore di una portata
	 */
	private String addInfo;

	public CodeTextBean(String code, String text, String addInfo) {
		this.code = code;
		this.text = text;
		this.addInfo = addInfo;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public String getAddInfo() {
		return addInfo;
	}
}
